/*
 * Stages DesFire card fields by name on a shared DesfireCard and then commits them, for three card
 * operations: issuing a personalized card, loading an e-purse contract and initializing a
 * personalized card. Each operation reads current field bytes with readData and stages new bytes
 * with writeData. It pulls its inputs from the CardConfig map by key and ends with
 * writeDataToCard(readWriteKeyUsed, false). Integers and shorts are encoded little-endian through
 * ByteHelper, and timestamps are whole seconds taken from System.currentTimeMillis(). The
 * terminal, merchant and PTO reference given at construction are used only for the top-up log
 * entry written when an e-purse is loaded.
 */
package com.evlavel.pcsc.modules.card_format.desfire;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.card_format.CardEnums;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.desfire.DesfireCard;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters.CardConfig;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters.ConfigurationEnums;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.privatecomm.KeyDataDefinition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance wraps one DesfireCard, so every method stages its writes on the same card object
 * and commits through it; calls on one instance act on a single card.
 */
public class DesfireCardManagement {

    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(DesfireCardManagement.class);


    /**
     * Staging and commit target for all operations; writeData calls accumulate on it until
     * writeDataToCard is called at the end of each method.
     */
    private final DesfireCard desfireCard;
    /**
     * Not used by the card field writes; it is only handed to DesfireCardLogs when the top-up log
     * is written.
     */
    private final KeyDataDefinition dataDefinition;
    /**
     * Set once at construction and passed unchanged to writeTopupLog together with merchantId and
     * ptoReference.
     */
    private final short terminalId;
    private final short merchantId;
    private final byte ptoReference;

    /**
     * Stores the arguments as given, with no null or range checks; a null desfireCard surfaces
     * only when a method first calls it.
     */
    public DesfireCardManagement(DesfireCard desfireCard, KeyDataDefinition dataDefinition, short terminalId, short merchantId, byte ptoReference){
        this.desfireCard = desfireCard;
        this.dataDefinition = dataDefinition;
        this.terminalId = terminalId;
        this.merchantId = merchantId;
        this.ptoReference = ptoReference;
    }

    /**
     * Ignores both arguments and throws DesFireException on every call, so nothing is read, staged
     * or committed for an anonymous card.
     */
    public void IssueAnonymousCard(CardConfig issuingConfigurationData, boolean readWriteKeyUsed) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        throw new DesFireException("Not yet supported.");
    }

    /**
     * The rider expiration, rider type and deposit are fetched and cast from the config before any
     * field is staged. The (int) and (byte) casts on the config values need an Integer and a Byte;
     * any other boxed type throws ClassCastException at that point. PreferredLanguage is only
     * fetched after two fields have already been staged.
     */
    public void IssuePersonalizedCard(CardConfig issuingConfigurationData, boolean readWriteKeyUsed) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        /**
         * Steps:
         *  1. Read rider type expiration timestamp.
         *  2. Write rider type expiration timestamp.
         *  3. Write rider type external id.
         *  4. Write preferred language.
         *  5. Write refundable deposit.
         *  6. Increment transaction counter.
         *  7. Update counters timestamp.
         */

        byte[] dataArray;

        // Step 1. Read rider type expiration timestamp.
        dataArray = desfireCard.readData("RiderTypeExpirationTimestamp", readWriteKeyUsed);

        // Step 2. Write rider type expiration timestamp.
        int riderExpirationTimestamp = (int) issuingConfigurationData.getCardConfiguration().get("RiderTypeExpirationTimestamp").getValue();

        // Step 3. Write rider type external id.
        ConfigurationEnums.RiderTypeEnum riderType = ConfigurationEnums.RiderTypeEnum.getEnum((byte) issuingConfigurationData.getCardConfiguration().get("RiderTypeExternalId").getValue());

        // Step 5. Write refundable deposit.
        int refundableDeposit = (int) issuingConfigurationData.getCardConfiguration().get("RefundableDeposit").getValue();

        // Step 6. Increment transaction counter.
        dataArray = desfireCard.readData("TransactionCounter", readWriteKeyUsed);
        // The counter is decoded as a little-endian int from offset 0 and incremented. For
        // example, bytes 05 00 00 00 give 5, which is stored back as 06 00 00 00. At 2147483647
        // the increment wraps to Integer.MIN_VALUE.
        int transactionCounter = ByteHelper.bytesToIntLittleEndian(dataArray, 0) + 1;

        // Write into staging data.
        desfireCard.writeData("RiderTypeExpirationTimestamp", ByteHelper.intToBytesLittleEndian(riderExpirationTimestamp), readWriteKeyUsed);
        // The config byte goes through RiderTypeEnum.getEnum and back out through getValue, so the
        // card receives the enum's byte rather than the raw config value.
        desfireCard.writeData("RiderTypeExternalId", new byte[]{riderType.getValue()}, readWriteKeyUsed);
        // The config value must be a String, or the cast throws. Its card byte length is whatever
        // hexStringToByteArray returns, for example "0102" gives {0x01, 0x02}. No length is
        // enforced here.
        desfireCard.writeData("PreferredLanguage", ByteHelper.hexStringToByteArray((String) issuingConfigurationData.getCardConfiguration().get("PreferredLanguage").getValue()), readWriteKeyUsed);
        // The deposit is always stored as four little-endian bytes, for example 500 gives F4 01 00
        // 00.
        desfireCard.writeData("RefundableDeposit", ByteHelper.intToBytesLittleEndian(refundableDeposit), readWriteKeyUsed);
        desfireCard.writeData("TransactionCounter", ByteHelper.intToBytesLittleEndian(transactionCounter), readWriteKeyUsed);
        // Seconds since the epoch are cast to int and stored as four bytes. The cast keeps only
        // the low 32 bits, so the value stays correct only while the seconds count fits in a
        // signed int.
        desfireCard.writeData("CountersTimestamp", ByteHelper.intToBytesLittleEndian((int) (System.currentTimeMillis() / 1000)), readWriteKeyUsed);

        // Commit to card.
        desfireCard.writeDataToCard(readWriteKeyUsed, false);
    }

    /**
     * Work is staged in this order: the counter increment, the counters timestamp, the contract
     * written into slot 1 (the fields suffixed 1), then the top-up log, followed by a single
     * commit. Contract slot 1 is filled on every call, whatever it held before.
     */
    public void LoadEpurseContract(CardConfig loadEpurseConfigurationData, boolean readWriteKeyUsed) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        /**
         * Steps:
         *  1. Increment transaction counter.
         *  2. Update counters timestamp.
         *  3. Insert the information in the new contract to be created.
         *  4. Update the top-up log.
         */

        byte[] dataArray;

        // Step 1. Increment transaction counter.
        dataArray = desfireCard.readData("TransactionCounter", readWriteKeyUsed);
        // Same little-endian read-and-increment as in issuing. The incremented value is also kept
        // for the top-up log call below, so the log and the stored counter carry the same number.
        int transactionCounter = ByteHelper.bytesToIntLittleEndian(dataArray, 0) + 1;
        // The new counter is staged before the contract and log fields, so all of them go to the
        // card in the same commit.
        desfireCard.writeData("TransactionCounter", ByteHelper.intToBytesLittleEndian(transactionCounter), readWriteKeyUsed);

        // Step 2. Update counters timestamp.
        desfireCard.writeData("CountersTimestamp", ByteHelper.intToBytesLittleEndian((int) (System.currentTimeMillis() / 1000)), readWriteKeyUsed);

        // Step 3. Insert the information in the new contract to be created.
        int contractId;
        // Filled from the InstanceId config string through hexStringToByteArray; the config value
        // must be a String.
        byte[] instanceId;
        // Stays 0 and is only passed to writeTopupLog, next to the slot 1 contract writes.
        byte contractPointer = 0;
        // Computed once so that the state-change timestamp, the start timestamp and the log
        // timestamp all carry the same second; separate calls could straddle a second boundary.
        byte[] currentTime = ByteHelper.intToBytesLittleEndian((int) (System.currentTimeMillis() / 1000));

        // Get contract id from config.
        contractId = (int) loadEpurseConfigurationData.getCardConfiguration().get("ContractId").getValue();

        // Get instance id from config.
        instanceId = ByteHelper.hexStringToByteArray((String) loadEpurseConfigurationData.getCardConfiguration().get("InstanceId").getValue());

        // The contract id is stored as four little-endian bytes, for example 258 gives 02 01 00
        // 00. The config value must be an Integer for the (int) cast.
        desfireCard.writeData("ContractId1", ByteHelper.intToBytesLittleEndian(contractId), readWriteKeyUsed);
        desfireCard.writeData("InstanceId1", instanceId, readWriteKeyUsed);
        // Category and state are each one byte taken from the enum's getValue: EPURSE for the
        // category and ACTIVE for the state.
        desfireCard.writeData("ContractCategory1", new byte[]{CardEnums.FareProductTypeEnum.EPURSE.getValue()}, readWriteKeyUsed);
        desfireCard.writeData("ContractState1", new byte[]{CardEnums.FareItemStatusEnum.ACTIVE.getValue()}, readWriteKeyUsed);
        desfireCard.writeData("ContractStateChangeTimestamp1", currentTime, readWriteKeyUsed);
        desfireCard.writeData("ContractStartTimestamp1", currentTime, readWriteKeyUsed);
        // The contract expiry copies the card expiration bytes exactly as readData returns them,
        // with no decoding or re-encoding.
        desfireCard.writeData("ContractExpirationTimestamp1", desfireCard.readData("CardExpirationTimestamp", readWriteKeyUsed), readWriteKeyUsed);

        // Step 4. Update the top-up log.
        DesfireCardLogs log = new DesfireCardLogs(desfireCard, dataDefinition, null);
        byte[] calculatedSignature = ByteHelper.hexStringToByteArray("00000000");
        // Passes the shared timestamp, the contract id, pointer 0, the incremented
        // transactionCounter and the constructor's terminalId, merchantId and ptoReference.
        // DesfireCardLogs was built on the same desfireCard, and the commit follows this call.
        log.writeTopupLog(currentTime, CardEnums.FareProductTypeEnum.EPURSE, contractId,
                contractPointer, CardEnums.FareItemCategoryEnum.INIT_SMARTCARD, CardEnums.FareItemTypeEnum.CREATE_EPURSE_SMARTCARD,
                CardEnums.ActivityTypeEnum.ISSUE, terminalId, CardEnums.DeviceTypeEnum.OFFICE_POS, transactionCounter,
                0, merchantId, ptoReference, calculatedSignature, readWriteKeyUsed);

        // Commit to card.
        desfireCard.writeDataToCard(readWriteKeyUsed, false);
    }

    /**
     * Stages a full field image for a fresh card, then commits once. Identity, rider, language,
     * issuer and currency come from the config. Block status is set to not blocked. Counters,
     * spending totals, usage and top-up log fields and all five contract slots are zeroed. Config
     * casts throw ClassCastException if a value has the wrong boxed type, for example an Integer
     * where a Byte is cast.
     */
    public void InitializePersonalizedCard(CardConfig initializeConfigurationData, boolean readWriteKeyUsed) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        desfireCard.readData("RiderTypeExpirationTimestamp", readWriteKeyUsed);

        // Given information from Config.
        ConfigurationEnums.RiderTypeEnum riderType = ConfigurationEnums.RiderTypeEnum.getEnum((byte) initializeConfigurationData.getCardConfiguration().get("RiderTypeExternalId").getValue());
        // CardId must be a String in the config and is converted with hexStringToByteArray; its
        // length is not checked here.
        desfireCard.writeData("CardId", ByteHelper.hexStringToByteArray((String) initializeConfigurationData.getCardConfiguration().get("CardId").getValue()), readWriteKeyUsed);
        // The iteration is reset to a single zero byte on each initialization.
        desfireCard.writeData("CardIteration", new byte[]{0} , readWriteKeyUsed);
        // Casting the config Object to byte needs a Byte value; an Integer here throws
        // ClassCastException.
        desfireCard.writeData("CardType", new byte[]{(byte) initializeConfigurationData.getCardConfiguration().get("CardType").getValue()}, readWriteKeyUsed);
        desfireCard.writeData("CardVersion", new byte[]{(byte) initializeConfigurationData.getCardConfiguration().get("CardVersion").getValue()}, readWriteKeyUsed);
        // RiderTypeExpirationTimestamp takes the same CardExpirationTimestamp config value as the
        // card expiration on the next line, so both fields start out equal.
        desfireCard.writeData("RiderTypeExpirationTimestamp", ByteHelper.intToBytesLittleEndian((int) initializeConfigurationData.getCardConfiguration().get("CardExpirationTimestamp").getValue()), readWriteKeyUsed);
        desfireCard.writeData("CardExpirationTimestamp", ByteHelper.intToBytesLittleEndian((int) initializeConfigurationData.getCardConfiguration().get("CardExpirationTimestamp").getValue()), readWriteKeyUsed);
        desfireCard.writeData("RiderTypeExternalId", new byte[]{riderType.getValue()}, readWriteKeyUsed);
        desfireCard.writeData("PreferredLanguage", ByteHelper.hexStringToByteArray((String) initializeConfigurationData.getCardConfiguration().get("PreferredLanguage").getValue()), readWriteKeyUsed);
        // Each timestamp in this method calls System.currentTimeMillis() separately. This one,
        // BlockTimestamp and CountersTimestamp can therefore differ by a second if a second
        // boundary passes between the calls.
        desfireCard.writeData("CardLastInitializationTimestamp", ByteHelper.intToBytesLittleEndian((int) (System.currentTimeMillis() / 1000)), readWriteKeyUsed);
        // IssuerId must be a Short in the config and is stored as two little-endian bytes, for
        // example 0x0102 gives 02 01.
        desfireCard.writeData("IssuerId", ByteHelper.shortToBytesLittleEndian((short)initializeConfigurationData.getCardConfiguration().get("IssuerId").getValue()), readWriteKeyUsed);
        desfireCard.writeData("CurrencyCode", ByteHelper.hexStringToByteArray((String) initializeConfigurationData.getCardConfiguration().get("CurrencyCode").getValue()), readWriteKeyUsed);
        desfireCard.writeData("RefundableDeposit", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed); // none in the beginning.
        // Block status starts at the NOT_BLOCKED enum byte, with BlockTimestamp set to the
        // initialization time.
        desfireCard.writeData("BlockStatus", new byte[]{CardEnums.CardBlockStatusEnum.NOT_BLOCKED.getValue()}, readWriteKeyUsed);
        desfireCard.writeData("BlockTimestamp", ByteHelper.intToBytesLittleEndian((int) (System.currentTimeMillis() / 1000)), readWriteKeyUsed);
        // A zeroed counter means that, once this image is committed, the next issue or e-purse
        // load reads 0 and stores 1.
        desfireCard.writeData("TransactionCounter", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("Alic", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("Alwc",ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("CountersTimestamp", ByteHelper.intToBytesLittleEndian((int) (System.currentTimeMillis() / 1000)), readWriteKeyUsed);
        // StoredValue is a four-byte int, while ContractValue2 to ContractValue5 are each written
        // as a single byte.
        desfireCard.writeData("StoredValue", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractValue2", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("ContractValue3", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("ContractValue4", new byte[]{0},  readWriteKeyUsed);
        desfireCard.writeData("ContractValue5",new byte[]{0},  readWriteKeyUsed);
        // The daily, weekly and monthly spending totals each start at a four-byte little-endian
        // zero.
        desfireCard.writeData("DailyCumulativeSpending", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("WeeklyCumulativeSpending", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("MonthlyCumulativeSpending",ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        // The usage log fields are zeroed at widths matching their encodings elsewhere: four bytes
        // for int fields, two for short fields and one for byte fields.
        desfireCard.writeData("UsageLogTransactionTimestamp", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("UsageLogSecondsValid", ByteHelper.shortToBytesLittleEndian((short) 0), readWriteKeyUsed);
        desfireCard.writeData("UsageLogTransfersLeft", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogContractCategory", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogContractId", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("UsageLogContractPointer", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogActiveTransitType", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogFareItemCategory", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogFareItemType", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogActivityType", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogBoardingActivity", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogPassangerRiderTypeId1", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogNumberOfPassangers1", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogPassangerRiderTypeId2", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogNumberOfPassangers2",new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogPassangerRiderTypeId3", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogNumberOfPassangers3", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogRouteMachineId", ByteHelper.shortToBytesLittleEndian((short) 0), readWriteKeyUsed);
        desfireCard.writeData("UsageLogBoardingStopMachineId", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("UsageLogTerminalId", ByteHelper.shortToBytesLittleEndian((short) 0), readWriteKeyUsed);
        desfireCard.writeData("UsageLogTerminalType", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogTransactionId", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("UsageLogAmountDebited", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("UsageLogMerchantNumber", ByteHelper.shortToBytesLittleEndian((short) 0), readWriteKeyUsed);
        desfireCard.writeData("UsageLogPtoReference", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogAlightingStopMachineId", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        // The zone and stage machine ids are written as two literal zero bytes rather than through
        // shortToBytesLittleEndian; the width is the same.
        desfireCard.writeData("UsageLogBoardingZoneStageMachineId", new byte[]{0, 0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogAlightingZoneStageMachineId", new byte[]{0, 0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogTripDistanceTravelled", ByteHelper.shortToBytesLittleEndian((short) 0), readWriteKeyUsed);
        desfireCard.writeData("UsageLogTripStagesOrZonesTravelled", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogJourneyDistanceTravelled", ByteHelper.shortToBytesLittleEndian((short) 0), readWriteKeyUsed);
        desfireCard.writeData("UsageLogJourneyStagesOrZoneTravelled", new byte[]{0}, readWriteKeyUsed);
        // The top-up log fields are zeroed at the same widths writeTopupLog fills in
        // LoadEpurseContract.
        desfireCard.writeData("TopupLogTransactionTimestamp", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("TopupLogContractCategory", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("TopupLogContractId", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("TopupLogContractPointer", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("TopupLogFareItemCategory", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("TopupLogFareItemType", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("TopupLogActivityType", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("TopupLogTerminalId", ByteHelper.shortToBytesLittleEndian((short) 0), readWriteKeyUsed);
        desfireCard.writeData("TopupLogTerminalType", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("TopupLogTransactionId", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("TopupLogAmountCredited", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("TopupLogMerchantNumber", ByteHelper.shortToBytesLittleEndian((short) 0), readWriteKeyUsed);
        desfireCard.writeData("TopupLogPtoRference", new byte[]{0}, readWriteKeyUsed);
        // Four zero bytes, the same length as the signature array passed to writeTopupLog when an
        // e-purse is loaded.
        desfireCard.writeData("TopupLogTransactionSignature", new byte[]{0, 0, 0, 0}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogJourneyId", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("UsageLogJourneySequenceCounter", new byte[]{0}, readWriteKeyUsed);
        // Each of the five contract slots is cleared the same way: a four-byte id, a five-byte
        // instance id, one-byte category and state, and three four-byte timestamps.
        // LoadEpurseContract later refills slot 1 only.
        desfireCard.writeData("ContractId1", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("InstanceId1", new byte[]{0, 0, 0, 0, 0}, readWriteKeyUsed);
        desfireCard.writeData("ContractCategory1", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("ContractState1", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("ContractStateChangeTimestamp1", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractStartTimestamp1", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractExpirationTimestamp1", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractId2", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("InstanceId2", new byte[]{0, 0, 0, 0, 0}, readWriteKeyUsed);
        desfireCard.writeData("ContractCategory2", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("ContractState2", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("ContractStateChangeTimestamp2", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractStartTimestamp2", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractExpirationTimestamp2", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractId3", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("InstanceId3", new byte[]{0, 0, 0, 0, 0}, readWriteKeyUsed);
        desfireCard.writeData("ContractCategory3", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("ContractState3", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("ContractStateChangeTimestamp3", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractStartTimestamp3", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractExpirationTimestamp3", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractId4", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("InstanceId4", new byte[]{0, 0, 0, 0, 0}, readWriteKeyUsed);
        desfireCard.writeData("ContractCategory4", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("ContractState4", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("ContractStateChangeTimestamp4", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractStartTimestamp4", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractExpirationTimestamp4", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractId5", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("InstanceId5", new byte[]{0, 0, 0, 0, 0}, readWriteKeyUsed);
        desfireCard.writeData("ContractCategory5", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("ContractState5", new byte[]{0}, readWriteKeyUsed);
        desfireCard.writeData("ContractStateChangeTimestamp5", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractStartTimestamp5", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        desfireCard.writeData("ContractExpirationTimestamp5", ByteHelper.intToBytesLittleEndian(0), readWriteKeyUsed);
        // new byte[15] is zero-filled by Java, so each of the five reserved areas is staged as 15
        // zero bytes.
        desfireCard.writeData("Contract1Reserved", new byte[15], readWriteKeyUsed);
        desfireCard.writeData("Contract2Reserved", new byte[15], readWriteKeyUsed);
        desfireCard.writeData("Contract3Reserved", new byte[15], readWriteKeyUsed);
        desfireCard.writeData("Contract4Reserved", new byte[15], readWriteKeyUsed);
        desfireCard.writeData("Contract5Reserved", new byte[15], readWriteKeyUsed);


        // Commit to card.
        desfireCard.writeDataToCard(readWriteKeyUsed, false);

    }
}
