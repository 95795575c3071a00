package com.evlavel.pcsc.modules.card_format.desfire;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.card_format.CardEnums;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.desfire.DesfireCard;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters.CardConfig;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;
import com.evlavel.pcsc.modules.privatecomm.KeyDataDefinition;

/**
 * Class with methods for Crediting or Debiting a Desfire EV1 SmartCard
 */
public class DesfireCardCreditDebit {
    private static Logger LOGGER;

    /**
     * Card, key definition and terminal identity are fixed per instance. Every credit and debit
     * made through one object puts the same terminalId, merchantId and ptoReference into its log.
     */
    private final DesfireCard desfireCard;
    private final KeyDataDefinition dataDefinition;
    private final short terminalId;
    private final short merchantId;
    private final byte ptoReference;
    
    /**
     * Constructor
     * 
     * @param desfireCard             Instance of DesfireCard
     * @param dataDefinition          KeyDataDefinitionINstance
     * @param terminalId              Terminal Id where credit/dibit is executed
     * @param merchantId              Merchant Id where credit/debit is executed
     * @param ptoReference            PTO Reference
     */
    public DesfireCardCreditDebit(DesfireCard desfireCard, KeyDataDefinition dataDefinition, short terminalId, short merchantId, byte ptoReference) {
        this.desfireCard = desfireCard;
        this.dataDefinition = dataDefinition;
        this.terminalId = terminalId;
        this.merchantId = merchantId;
        this.ptoReference = ptoReference;
    }

    /**
     * Credit of EPURSE on a MIFARE DESFIRE EV1 SmartCard
     * 
     * @param creditEpurseConfig   CardConfiguration for creditEpurse operation
     * @param isAfcTriggered       If AFC Triggered - TRUE else FALSE
     * @param readWriteKeyUsed     True if UseAfcReadWriteKey is used
     * @throws DesFireException                      Exception thrown by Desfire communication
     * @throws SamException                          Exception thrown by SAM communication
     * @throws NfcReaderCommunicationException       Exception thrown by NFC Reader communication
     * @throws Exception                             Others exceptions
     */
    public void creditEpurse(CardConfig creditEpurseConfig, boolean isAfcTriggered, boolean readWriteKeyUsed) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        byte[] tmpData;
        int tmpInt;

        // increase TransactionCounter
        tmpData = desfireCard.readData("TransactionCounter", readWriteKeyUsed);
        // The counter is read and incremented once per call. The new value is written back and
        // also logged as the transaction id, so a stored 41 becomes 42 in both places. Int
        // addition wraps past Integer.MAX_VALUE.
        int transactionCounter = ByteHelper.bytesToIntLittleEndian(tmpData, 0) + 1;

        // get timestamp
        byte[] currentTime = ByteHelper.intToBytesLittleEndian((int) (System.currentTimeMillis() / 1000));

        // get other data
        int contractId = (int) creditEpurseConfig.getCardConfiguration().get("ContractId").getValue();
        // If a key is missing, get returns null and calling getValue on it throws
        // NullPointerException. A value that is not an Integer fails the int cast with
        // ClassCastException. Keys are matched exactly as written, case included.
        int amount = (int) creditEpurseConfig.getCardConfiguration().get("Amount").getValue();
        CardEnums.DeviceTypeEnum terminalType = (CardEnums.DeviceTypeEnum) creditEpurseConfig.getCardConfiguration().get("TerminalType").getValue();

        // increase StoredValue
        tmpData = desfireCard.readData("StoredValue", readWriteKeyUsed);
        // The new balance is the stored balance plus the configured amount, e.g. 500 + 120 = 620.
        // Int addition wraps past Integer.MAX_VALUE.
        tmpInt = ByteHelper.bytesToIntLittleEndian(tmpData, 0) + amount;

        // update Epurse fields
        desfireCard.writeData("TransactionCounter", ByteHelper.intToBytesLittleEndian(transactionCounter), readWriteKeyUsed);
        // The same currentTime array goes to CountersTimestamp and to the top-up log, so both
        // record one instant.
        desfireCard.writeData("CountersTimestamp", currentTime, readWriteKeyUsed);
        desfireCard.writeData("StoredValue", ByteHelper.intToBytesLittleEndian(tmpInt), readWriteKeyUsed);

        // first contract byte is always 0
        byte contractPointer = (byte) 0x00;

        // create logs
        DesfireCardLogs log = new DesfireCardLogs(desfireCard, dataDefinition, null);

        // credits are logged with an empty signature
        byte[] calculatedSignature = ByteHelper.hexStringToByteArray("00000000");

        // log
        if (isAfcTriggered) {
            // increase ALIC
            tmpData = desfireCard.readData("Alic", readWriteKeyUsed);
            // Alic moves only on AFC-triggered calls; the other branch leaves it untouched.
            tmpInt = ByteHelper.bytesToIntLittleEndian(tmpData, 0) + 1;
            desfireCard.writeData("Alic", ByteHelper.intToBytesLittleEndian(tmpInt), readWriteKeyUsed);

            // The two branches differ only in activity type: CREDIT here, ACTION_EXECUTED below.
            // If this or any earlier write throws, the exception propagates and the commit call
            // after the branches is never reached.
            log.writeTopupLog(
                    currentTime,
                    CardEnums.FareProductTypeEnum.EPURSE,
                    contractId,
                    contractPointer,
                    CardEnums.FareItemCategoryEnum.FARE_EPURSE,
                    CardEnums.FareItemTypeEnum.CREDIT_EPURSE_SMARTCARD,
                    CardEnums.ActivityTypeEnum.CREDIT,
                    terminalId,
                    terminalType,
                    transactionCounter,
                    amount,
                    merchantId,
                    ptoReference,
                    calculatedSignature,
                    readWriteKeyUsed);
        } else {
            log.writeTopupLog(
                    currentTime,
                    CardEnums.FareProductTypeEnum.EPURSE,
                    contractId,
                    contractPointer,
                    CardEnums.FareItemCategoryEnum.FARE_EPURSE,
                    CardEnums.FareItemTypeEnum.CREDIT_EPURSE_SMARTCARD,
                    CardEnums.ActivityTypeEnum.ACTION_EXECUTED,
                    terminalId,
                    terminalType,
                    transactionCounter,
                    amount,
                    merchantId,
                    ptoReference,
                    calculatedSignature,
                    readWriteKeyUsed);
        }

        // commit transaction
        desfireCard.writeDataToCard(readWriteKeyUsed, true);
    }

    /**
     * Debit of EPURSE on a MIFARE DESFIRE EV1 SmartCard
     * 
     * @param debitEpurseConfig    CardConfiguration for debitEpurse operation
     * @param isAfcTriggered       If AFC Triggered - TRUE else FALSE
     * @param readWriteKeyUsed     True if UseAfcReadWriteKey is used
     * @throws DesFireException                      Exception thrown by Desfire communication
     * @throws SamException                          Exception thrown by SAM communication
     * @throws NfcReaderCommunicationException       Exception thrown by NFC Reader communication
     * @throws Exception                             Others exceptions
     */
    public void debitEpurse(CardConfig debitEpurseConfig, boolean isAfcTriggered, boolean readWriteKeyUsed) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        byte[] tmpData;
        int tmpInt;

        // increase TransactionCounter
        tmpData = desfireCard.readData("TransactionCounter", readWriteKeyUsed);
        // The same counter rule applies as in creditEpurse: the stored value plus 1 is written
        // back and reused as the transaction id in both the signed bytes and the log.
        int transactionCounter = ByteHelper.bytesToIntLittleEndian(tmpData, 0) + 1;

        // get timestamp
        byte[] currentTime = ByteHelper.intToBytesLittleEndian((int) (System.currentTimeMillis() / 1000));

        // get other data
        int contractId = (int) debitEpurseConfig.getCardConfiguration().get("contractId").getValue();
        // These keys are lower case, unlike the ones creditEpurse reads. A config built for one
        // operation has to use the spelling that operation looks up.
        int amount = (int) debitEpurseConfig.getCardConfiguration().get("amount").getValue();
        CardEnums.DeviceTypeEnum terminalType = (CardEnums.DeviceTypeEnum) debitEpurseConfig.getCardConfiguration().get("terminalType").getValue();

        // decrease StoredValue
        tmpData = desfireCard.readData("StoredValue", readWriteKeyUsed);
        // The new balance is the stored balance minus the configured amount, e.g. 500 - 120 = 380.
        // Int subtraction wraps past Integer.MIN_VALUE.
        tmpInt = ByteHelper.bytesToIntLittleEndian(tmpData, 0) - amount;

        // update Epurse fields
        desfireCard.writeData("TransactionCounter", ByteHelper.intToBytesLittleEndian(transactionCounter), readWriteKeyUsed);
        desfireCard.writeData("CountersTimestamp", currentTime, readWriteKeyUsed);
        desfireCard.writeData("StoredValue", ByteHelper.intToBytesLittleEndian(tmpInt), readWriteKeyUsed);

        // first contract byte is always 0
        byte contractPointer = 0x00;

        // create logs
        DesfireCardLogs log = new DesfireCardLogs(desfireCard, dataDefinition, null);

        // create signature for log
        DesfireCardSignature cardSignature = new DesfireCardSignature(desfireCard, dataDefinition);

        // prepare data for signature
        byte[] dataToBeSigned = ByteHelper.concat(
                currentTime,
                new byte[] { CardEnums.FareProductTypeEnum.EPURSE.getValue() },
                ByteHelper.intToBytesLittleEndian(contractId),
                new byte[] { contractPointer },
                new byte[] {
                        CardEnums.FareItemCategoryEnum.FARE_EPURSE.getValue(),
                        CardEnums.FareItemTypeEnum.DEBIT_EPURSE_SMARTCARD.getValue(),
                        isAfcTriggered ? CardEnums.ActivityTypeEnum.DEBIT.getValue() : CardEnums.ActivityTypeEnum.ACTION_EXECUTED.getValue()},
                ByteHelper.shortToBytesLittleEndian(terminalId),
                new byte[] { terminalType.getValue() },
                ByteHelper.intToBytesLittleEndian(transactionCounter),
                ByteHelper.intToBytesLittleEndian(amount),
                ByteHelper.shortToBytesLittleEndian(merchantId),
                new byte[] { ptoReference });

        // create signature for log
        byte[] calculatedSignature = cardSignature.signTopupLog(dataToBeSigned);

        // log
        if (isAfcTriggered) {
            // increase AlicField
            tmpData = desfireCard.readData("Alic", readWriteKeyUsed);
            // Alic is read and written after the signature is computed, so its value is not part
            // of the signed bytes.
            tmpInt = ByteHelper.bytesToIntLittleEndian(tmpData, 0) + 1;
            desfireCard.writeData("Alic", ByteHelper.intToBytesLittleEndian(tmpInt), readWriteKeyUsed);

            // The log has to carry the same values, in the same encodings, as dataToBeSigned. If a
            // field changes in one place but not the other, the stored signature covers bytes the
            // log does not hold. With 4-byte ints and 2-byte shorts the signed buffer is 27 bytes.
            // The signed activity type is DEBIT here and ACTION_EXECUTED when the else branch
            // logs ACTION_EXECUTED.
            log.writeTopupLog(
                    currentTime,
                    CardEnums.FareProductTypeEnum.EPURSE,
                    contractId,
                    contractPointer,
                    CardEnums.FareItemCategoryEnum.FARE_EPURSE,
                    CardEnums.FareItemTypeEnum.DEBIT_EPURSE_SMARTCARD,
                    CardEnums.ActivityTypeEnum.DEBIT,
                    terminalId,
                    terminalType,
                    transactionCounter,
                    amount,
                    merchantId,
                    ptoReference,
                    calculatedSignature,
                    readWriteKeyUsed);
        } else {
            log.writeTopupLog(
                    currentTime,
                    CardEnums.FareProductTypeEnum.EPURSE,
                    contractId,
                    contractPointer,
                    CardEnums.FareItemCategoryEnum.FARE_EPURSE,
                    CardEnums.FareItemTypeEnum.DEBIT_EPURSE_SMARTCARD,
                    CardEnums.ActivityTypeEnum.ACTION_EXECUTED,
                    terminalId,
                    terminalType,
                    transactionCounter,
                    amount,
                    merchantId,
                    ptoReference,
                    calculatedSignature,
                    readWriteKeyUsed);
        }

        // commit transaction
        desfireCard.writeDataToCard(readWriteKeyUsed, true);
    }
}
