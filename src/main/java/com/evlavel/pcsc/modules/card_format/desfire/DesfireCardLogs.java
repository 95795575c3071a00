package com.evlavel.pcsc.modules.card_format.desfire;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.card_format.CardEnums;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.CardException;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.desfire.DesfireCard;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters.CardConfig;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;
import com.evlavel.pcsc.modules.privatecomm.KeyDataDefinition;

/**
 * Class with methods for Reading/Updating/Writing Logs on a Desfire EV1 SmartCard
 */
public class DesfireCardLogs {
    private static Logger LOGGER;

    /**
     * All writes go through this DesfireCard. Nothing in this class calls writeDataToCard, so
     * callers finish with their own commit call, as DesfireCardCreditDebit does.
     */
    private final DesfireCard desfireCard;
    private final KeyDataDefinition dataDefinition;
    /**
     * Held as given; DesfireCardCreditDebit always passes null here.
     */
    private final CardConfig cardConfigurationData;

    /**
     * Constructor
     *
     * @param desfireCard                        DesfireCard Instance
     * @param dataDefinition                     KeyDataDefinition Instance
     * @param cardConfigurationData              CardConfig Instance
     */
    public DesfireCardLogs(DesfireCard desfireCard, KeyDataDefinition dataDefinition, CardConfig cardConfigurationData) {
        this.desfireCard = desfireCard;
        this.dataDefinition = dataDefinition;
        this.cardConfigurationData = cardConfigurationData;
    }

    /**
     * Writes a Topup Log
     *
     * @param transactionTimestamp      Transaction Timestamp
     * @param contractCategory          Value of Contract category field
     * @param contractId                Value of Contract id field
     * @param contractPointer           Value of Contract pointer field
     * @param fareItemCategory          Value of Fare item category field
     * @param fareItemType              Value of Fare item type field
     * @param activityType              Value of Activity type field
     * @param terminalId                Value of Terminal id field
     * @param terminalType              Value of Terminal type field
     * @param transactionId             Value of Transaction id field
     * @param amountCredited            Value of Amount credited field
     * @param merchantShortNumber       Value of merchant short number field
     * @param ptoReference              Value of Pto reference field
     * @param transactionSignature      Value of Transaction signature field
     * @param readWriteKeyUsed          True if UseAfcReadWriteKey is used
     * @throws CardException                         Exception related to CardConfig
     * @throws DesFireException                      Exception thrown by Desfire communication
     * @throws SamException                          Exception thrown by SAM communication
     * @throws NfcReaderCommunicationException       Exception thrown by NFC Reader communication
     * @throws Exception                             Others exceptions
     */
    public void writeTopupLog(byte[] transactionTimestamp,
                              CardEnums.FareProductTypeEnum contractCategory,
                              int contractId,
                              byte contractPointer,
                              CardEnums.FareItemCategoryEnum fareItemCategory,
                              CardEnums.FareItemTypeEnum fareItemType,
                              CardEnums.ActivityTypeEnum activityType,
                              short terminalId,
                              CardEnums.DeviceTypeEnum terminalType,
                              int transactionId,
                              int amountCredited,
                              short merchantShortNumber,
                              byte ptoReference,
                              byte[] transactionSignature,
                              boolean readWriteKeyUsed) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // The timestamp comes from the caller so it can match CountersTimestamp and the signed
        // bytes. Field codes are matched by exact string, so each name here has to stay in step
        // with the data definition. Fields are written one by one in this order. If one throws,
        // the earlier ones have already gone through writeData and the rest are skipped.
        desfireCard.writeData("TopupLogTransactionTimestamp", transactionTimestamp, readWriteKeyUsed);
        desfireCard.writeData("TopupLogContractCategory", new byte[]{contractCategory.getValue()}, readWriteKeyUsed);
        // Multi-byte numbers are written little-endian, the same encoding the debit signing code
        // uses for these fields. Changing one side alone breaks the match between the log and its
        // signature.
        desfireCard.writeData("TopupLogContractId", ByteHelper.intToBytesLittleEndian(contractId), readWriteKeyUsed);
        desfireCard.writeData("TopupLogContractPointer", new byte[]{contractPointer}, readWriteKeyUsed);
        desfireCard.writeData("TopupLogFareItemCategory", new byte[]{fareItemCategory.getValue()}, readWriteKeyUsed);
        desfireCard.writeData("TopupLogFareItemType", new byte[]{fareItemType.getValue()}, readWriteKeyUsed);
        desfireCard.writeData("TopupLogActivityType", new byte[]{activityType.getValue()}, readWriteKeyUsed);
        desfireCard.writeData("TopupLogTerminalId", ByteHelper.shortToBytesLittleEndian(terminalId), readWriteKeyUsed);
        desfireCard.writeData("TopupLogTerminalType", new byte[]{terminalType.getValue()}, readWriteKeyUsed);
        desfireCard.writeData("TopupLogTransactionId", ByteHelper.intToBytesLittleEndian(transactionId), readWriteKeyUsed);
        desfireCard.writeData("TopupLogAmountCredited", ByteHelper.intToBytesLittleEndian(amountCredited), readWriteKeyUsed);
        // merchantShortNumber is a short, so only two bytes are stored.
        desfireCard.writeData("TopupLogMerchantNumber", ByteHelper.shortToBytesLittleEndian(merchantShortNumber), readWriteKeyUsed);
        desfireCard.writeData("TopupLogPtoRference", new byte[]{ptoReference}, readWriteKeyUsed);
        // Written as given, with no length check here. Credits pass a constant, debits pass the
        // computed signature.
        desfireCard.writeData("TopupLogTransactionSignature", transactionSignature, readWriteKeyUsed);
    }

    /**
     * Writes a Usage Log
     *
     * @param secondsValid                Value of secondsValid field
     * @param transfersLeft               Value of Transfers left field
     * @param contractCategory            Value of Contract category field
     * @param contractId                  Value of Contract id field
     * @param contractPointer             Value of Contract pointer field
     * @param fareItemCategory            Value of Fare item category field
     * @param activeTransitType           Value of Active transit type field
     * @param fareItemType                Value of Fare item type field
     * @param activityType                Value of Activity type field
     * @param boardingActivityType        Value of Boarding activity type field
     * @param passangerRiderType1         Passenger Rider Type Id 1
     * @param numberOfPassangers1         Number of passengers type 1
     * @param passangerRiderType2         Passenger Rider Type Id 2
     * @param numberOfPassangers2         Number of passengers type 2
     * @param passangerRiderType3         Passenger Rider Type Id 3
     * @param numberOfPassangers3         Number of passengers type 3
     * @param routeMachineId              Route Machine id
     * @param boardingStopMachineId       boardingStopMachineId Value
     * @param terminalId                  Value of Terminal Id field
     * @param terminalType                Terminal Type
     * @param transactionNumber           Numeric value - Transaction number
     * @param amountDebited               Numeric value - Amount debited
     * @param merchantNumber              Numeric value - Merchant number
     * @param ptoReference                PTO Reference
     * @param alightingStopMachineId      alightingStopMachineId
     * @param boardingZoneStageMachineId  boardingZoneStageMachineId
     * @param alightingZoneStageMachineId alightingZoneStageMachineId
     * @param tripDistanceTravelled       tripDistanceTravelled
     * @param tripStagesOrZonesTravelled  Trip Stages Or Zones Travelled
     * @param journeyDistanceTravelled    Journey distance travelled
     * @param journeyStagesOrZoneTravelled Journey stages or zone travelled
     * @param readWriteKeyUsed             True if UseAfcReadWriteKey is used
     * @throws CardException                           Exception related to CardConfig
     * @throws DesFireException                        Exception thrown by Desfire communication
     * @throws SamException                            Exception thrown by SAM communication
     * @throws NfcReaderCommunicationException         Exception thrown by NFC Reader communication
     * @throws Exception                               Others exceptions
     */
    public void writeUsageLog(short secondsValid,
                              byte transfersLeft,
                              CardEnums.FareProductTypeEnum contractCategory,
                              int contractId,
                              byte contractPointer,
                              CardEnums.FareItemCategoryEnum fareItemCategory,
                              CardEnums.ActiveTransitTypeEnum activeTransitType,
                              CardEnums.FareItemTypeEnum fareItemType,
                              CardEnums.ActivityTypeEnum activityType,
                              CardEnums.BoardingActivityEnum boardingActivityType,
                              byte passangerRiderType1, byte numberOfPassangers1,
                              byte passangerRiderType2, byte numberOfPassangers2,
                              byte passangerRiderType3, byte numberOfPassangers3,
                              short routeMachineId,
                              int boardingStopMachineId,
                              short terminalId,
                              CardEnums.DeviceTypeEnum terminalType,
                              int transactionNumber,
                              int amountDebited,
                              short merchantNumber,
                              byte ptoReference,
                              int alightingStopMachineId,
                              short boardingZoneStageMachineId,
                              short alightingZoneStageMachineId,
                              short tripDistanceTravelled,
                              byte tripStagesOrZonesTravelled,
                              short journeyDistanceTravelled,
                              byte journeyStagesOrZoneTravelled,
                              boolean readWriteKeyUsed) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception {
        // set timestamp
        byte[] transactionTimestamp = ByteHelper.intToBytesLittleEndian((int) (System.currentTimeMillis() / 1000));
        // Unlike writeTopupLog, the timestamp is taken here from the system clock in whole
        // seconds, cast to int. For example, 1,234,567,890,123 ms becomes 1,234,567,890. Second
        // counts above Integer.MAX_VALUE wrap negative.
        desfireCard.writeData("UsageLogTransactionTimestamp", transactionTimestamp, readWriteKeyUsed);

        desfireCard.writeData("UsageLogSecondsValid", ByteHelper.shortToBytesLittleEndian(secondsValid), readWriteKeyUsed);
        desfireCard.writeData("UsageLogTransfersLeft", new byte[]{transfersLeft}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogContractCategory", new byte[]{contractCategory.getValue()}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogContractId", ByteHelper.intToBytesLittleEndian(contractId), readWriteKeyUsed);
        desfireCard.writeData("UsageLogContractPointer", new byte[]{contractPointer}, readWriteKeyUsed);
        // Written before the fare item category, though the parameter list has them the other way
        // round. Each write names its own field, so this order does not decide which value lands
        // where.
        desfireCard.writeData("UsageLogActiveTransitType", new byte[]{activeTransitType.getValue()}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogFareItemCategory", new byte[]{fareItemCategory.getValue()}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogFareItemType", new byte[]{fareItemType.getValue()}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogActivityType", new byte[]{activityType.getValue()}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogBoardingActivity", new byte[]{boardingActivityType.getValue()}, readWriteKeyUsed);
        // All three rider-type/count pairs are bytes, so swapped arguments compile without
        // complaint. Each rider type id goes with the passenger count of the same index.
        desfireCard.writeData("UsageLogPassangerRiderTypeId1", new byte[]{passangerRiderType1}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogNumberOfPassangers1", new byte[]{numberOfPassangers1}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogPassangerRiderTypeId2", new byte[]{passangerRiderType2}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogNumberOfPassangers2", new byte[]{numberOfPassangers2}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogPassangerRiderTypeId3", new byte[]{passangerRiderType3}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogNumberOfPassangers3", new byte[]{numberOfPassangers3}, readWriteKeyUsed);
        // Route and zone/stage ids are shorts (two bytes) and stop ids are ints (four bytes).
        // Boarding and alighting fields keep the same sizes as each other.
        desfireCard.writeData("UsageLogRouteMachineId", ByteHelper.shortToBytesLittleEndian(routeMachineId), readWriteKeyUsed);
        desfireCard.writeData("UsageLogBoardingStopMachineId", ByteHelper.intToBytesLittleEndian(boardingStopMachineId), readWriteKeyUsed);
        desfireCard.writeData("UsageLogTerminalId", ByteHelper.shortToBytesLittleEndian(terminalId), readWriteKeyUsed);
        desfireCard.writeData("UsageLogTerminalType", new byte[]{terminalType.getValue()}, readWriteKeyUsed);
        // transactionNumber is stored under the UsageLogTransactionId code.
        desfireCard.writeData("UsageLogTransactionId", ByteHelper.intToBytesLittleEndian(transactionNumber), readWriteKeyUsed);
        desfireCard.writeData("UsageLogAmountDebited", ByteHelper.intToBytesLittleEndian(amountDebited), readWriteKeyUsed);
        desfireCard.writeData("UsageLogMerchantNumber", ByteHelper.shortToBytesLittleEndian(merchantNumber), readWriteKeyUsed);
        desfireCard.writeData("UsageLogPtoReference", new byte[]{ptoReference}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogAlightingStopMachineId", ByteHelper.intToBytesLittleEndian(alightingStopMachineId), readWriteKeyUsed);
        desfireCard.writeData("UsageLogBoardingZoneStageMachineId", ByteHelper.shortToBytesLittleEndian(boardingZoneStageMachineId), readWriteKeyUsed);
        desfireCard.writeData("UsageLogAlightingZoneStageMachineId", ByteHelper.shortToBytesLittleEndian(alightingZoneStageMachineId), readWriteKeyUsed);
        // Distances are shorts, so values above 32,767 cannot be passed. Stage and zone counts are
        // single bytes: up to 127 as a signed Java byte, or 255 if read back unsigned.
        desfireCard.writeData("UsageLogTripDistanceTravelled", ByteHelper.shortToBytesLittleEndian(tripDistanceTravelled), readWriteKeyUsed);
        desfireCard.writeData("UsageLogTripStagesOrZonesTravelled", new byte[]{tripStagesOrZonesTravelled}, readWriteKeyUsed);
        desfireCard.writeData("UsageLogJourneyDistanceTravelled", ByteHelper.shortToBytesLittleEndian(journeyDistanceTravelled), readWriteKeyUsed);
        // Last write of the usage log. As with the top-up log, nothing is committed here, and the
        // caller needs its own commit call afterwards.
        desfireCard.writeData("UsageLogJourneyStagesOrZoneTravelled", new byte[]{journeyStagesOrZoneTravelled}, readWriteKeyUsed);
    }
}
