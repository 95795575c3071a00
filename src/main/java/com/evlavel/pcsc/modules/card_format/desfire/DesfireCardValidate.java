/*
 * Checks a DESFire transit card at boarding and charges its e-purse, reading and writing card
 * fields by name through the shared card object. validateCard first runs generalValidationProcess,
 * which rejects expired or blocked cards, resolves the rider type and collects active contracts
 * from slots 1 to 5. It then fills bestContractPointer and bestContractType from the usage log or
 * the first active slot. Only the EPURSE type is processed; it chooses a paid journey start or a
 * free continuation from the usage log's timestamp, seconds valid and transfers left. Both paths
 * update the transaction counter, cumulative spendings, CountersTimestamp and usage log, then
 * finish with writeDataToCard. riderType is set only during general validation, so the public
 * journey methods need that to have run first.
 */
package com.evlavel.pcsc.modules.card_format.desfire;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.card_format.CardEnums.ActiveTransitTypeEnum;
import com.evlavel.pcsc.modules.card_format.CardEnums.ActivityTypeEnum;
import com.evlavel.pcsc.modules.card_format.CardEnums.BoardingActivityEnum;
import com.evlavel.pcsc.modules.card_format.CardEnums.CardBlockStatusEnum;
import com.evlavel.pcsc.modules.card_format.CardEnums.DeviceTypeEnum;
import com.evlavel.pcsc.modules.card_format.CardEnums.FareItemCategoryEnum;
import com.evlavel.pcsc.modules.card_format.CardEnums.FareItemStatusEnum;
import com.evlavel.pcsc.modules.card_format.CardEnums.FareItemTypeEnum;
import com.evlavel.pcsc.modules.card_format.CardEnums.FareProductTypeEnum;
import com.evlavel.pcsc.modules.card_format.CardFormatException;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.desfire.DesfireCard;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters.CardConfig;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters.ConfigurationEnums.RiderTypeEnum;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;
import com.evlavel.pcsc.modules.privatecomm.KeyDataDefinition;

import java.util.ArrayList;
import java.util.Calendar;

public class DesfireCardValidate {
    private final DesfireCard desfireCard;
    private final KeyDataDefinition dataDefinition;
    private final short terminalId;
    private final short merchantId;
    private final byte ptoReference;
    /**
     * Taken from the card, or from the configured DefaultRiderType once the card's rider type has
     * expired; read by both journey paths.
     */
    private RiderTypeEnum riderType;
    /**
     * the index of the best contract found
     */
    private int bestContractPointer;
    /**
     * the contract type of the best contract found
     */
    private FareProductTypeEnum bestContractType;
    /**
     * pointers (1-based indexes) of all active, non-expired contracts on the card
     */
    private final ArrayList activeContractPointers;

    /**
     *
     * @param desfireCard - desfire card object to operate on
     */
    public DesfireCardValidate(DesfireCard desfireCard, KeyDataDefinition dataDefinition, short terminalId, short merchantId, byte ptoReference) {
        this.desfireCard = desfireCard;
        this.dataDefinition = dataDefinition;
        this.terminalId = terminalId;
        this.merchantId = merchantId;
        this.ptoReference = ptoReference;
        // Elements are added as boxed Short values (the contract loop index is a short), which
        // selectBestContract relies on when it casts them back.
        this.activeContractPointers = new ArrayList();
    }

    public void validateCard(CardConfig validateConfig, boolean readWriteKeyUsed) throws DesFireException, SamException, CardFormatException , NfcReaderCommunicationException, Exception {
        // Passing a null group fare means the journey-state branch always runs, so
        // bestContractType is set before the switch below.
        generalValidationProcess(validateConfig, null, readWriteKeyUsed);
        switch(this.bestContractType) {
            case EPURSE -> epurseJurneyPayAsYouGo(validateConfig, readWriteKeyUsed);
            case PERIOD_PASS -> throw new Exception("Not yet supported.");
            case AUXILIARY -> throw new Exception("Not yet supported.");
            case STORED_RIDES -> throw new Exception("Not yet supported.");
            case UNDEFINED -> throw new CardFormatException(CardFormatException.ErrorCode.WRONG_TYPE_OF_CONTRACT);
        }
    }

    /**
     * Applies a charge to the daily, weekly and monthly counters, resetting whichever periods have
     * rolled over since CountersTimestamp. It must run before CountersTimestamp is moved to now,
     * or every ride would look like the same day.
     */
    private void writeCumulativeSpendings(int amount, boolean readWriteKeyUsed) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        int previousCountersTimestamp = ByteHelper.bytesToIntLittleEndian(desfireCard.readData("CountersTimestamp", readWriteKeyUsed), 0);
        Calendar previousTimestampCalendar = Calendar.getInstance();
        // The stored seconds are widened to long before multiplying, since e.g. 1,700,000,000 ×
        // 1000 overflows an int.
        previousTimestampCalendar.setTimeInMillis(previousCountersTimestamp * 1000L);

        Calendar currentTimestampCalendar = Calendar.getInstance();
        currentTimestampCalendar.setTimeInMillis(System.currentTimeMillis());

        // A different month or year resets all three counters to just this amount, e.g. last
        // counted in March and now in April.
        if ((previousTimestampCalendar.get(Calendar.YEAR) != currentTimestampCalendar.get(Calendar.YEAR)) || ((previousTimestampCalendar.get(Calendar.YEAR) == currentTimestampCalendar.get(Calendar.YEAR)) && (previousTimestampCalendar.get(Calendar.MONTH) != currentTimestampCalendar.get(Calendar.MONTH)))) {
            desfireCard.writeData("DailyCumulativeSpending", ByteHelper.intToBytesLittleEndian(amount), readWriteKeyUsed);
            desfireCard.writeData("WeeklyCumulativeSpending", ByteHelper.intToBytesLittleEndian(amount), readWriteKeyUsed);
            desfireCard.writeData("MonthlyCumulativeSpending", ByteHelper.intToBytesLittleEndian(amount), readWriteKeyUsed);
        } else {
            // Same month but a different week of the month: daily and weekly restart at the
            // amount, monthly keeps adding. The week boundaries follow the default Calendar's
            // locale and time zone.
            if (previousTimestampCalendar.get(Calendar.WEEK_OF_MONTH) != currentTimestampCalendar.get(Calendar.WEEK_OF_MONTH)) {
                desfireCard.writeData("DailyCumulativeSpending", ByteHelper.intToBytesLittleEndian(amount), readWriteKeyUsed);
                desfireCard.writeData("WeeklyCumulativeSpending", ByteHelper.intToBytesLittleEndian(amount), readWriteKeyUsed);
                desfireCard.writeData("MonthlyCumulativeSpending", ByteHelper.intToBytesLittleEndian(ByteHelper.bytesToIntLittleEndian(desfireCard.readData("MonthlyCumulativeSpending", readWriteKeyUsed), 0) + amount), readWriteKeyUsed);
            } else {
                // Same week, a different weekday: only the daily counter restarts.
                if (previousTimestampCalendar.get(Calendar.DAY_OF_WEEK) != currentTimestampCalendar.get(Calendar.DAY_OF_WEEK)) {
                    // new day
                    desfireCard.writeData("DailyCumulativeSpending", ByteHelper.intToBytesLittleEndian(amount), readWriteKeyUsed);
                    desfireCard.writeData("WeeklyCumulativeSpending", ByteHelper.intToBytesLittleEndian(ByteHelper.bytesToIntLittleEndian(desfireCard.readData("WeeklyCumulativeSpending", readWriteKeyUsed), 0) + amount), readWriteKeyUsed);
                    desfireCard.writeData("MonthlyCumulativeSpending", ByteHelper.intToBytesLittleEndian(ByteHelper.bytesToIntLittleEndian(desfireCard.readData("MonthlyCumulativeSpending", readWriteKeyUsed), 0) + amount), readWriteKeyUsed);
                } else {
                    // same day
                    desfireCard.writeData("DailyCumulativeSpending", ByteHelper.intToBytesLittleEndian(ByteHelper.bytesToIntLittleEndian(desfireCard.readData("DailyCumulativeSpending", readWriteKeyUsed), 0) + amount), readWriteKeyUsed);
                    // Same day: every counter adds the amount, e.g. daily 300 plus 150 becomes
                    // 450.
                    desfireCard.writeData("WeeklyCumulativeSpending", ByteHelper.intToBytesLittleEndian(ByteHelper.bytesToIntLittleEndian(desfireCard.readData("WeeklyCumulativeSpending", readWriteKeyUsed), 0) + amount), readWriteKeyUsed);
                    desfireCard.writeData("MonthlyCumulativeSpending", ByteHelper.intToBytesLittleEndian(ByteHelper.bytesToIntLittleEndian(desfireCard.readData("MonthlyCumulativeSpending", readWriteKeyUsed), 0) + amount), readWriteKeyUsed);
                }
            }
        }
    }

    /**
     * this method selects the best contract from a list of possible contracts the card holds
     * -> the first active contract pointer is taken
     */
    private void selectBestContract(CardConfig validateConfig, boolean readWriteKeyUsed) throws DesFireException, SamException, CardFormatException, NfcReaderCommunicationException, Exception {
        //if there are no active contract pointers stored from before -> there are no valid contracts -> exception

        if (activeContractPointers.isEmpty()) {
            throw new CardFormatException(CardFormatException.ErrorCode.NO_VALID_CONTRACTS);
        }

        // The list holds slot numbers in ascending order, so the first non-null entry is the
        // lowest active slot.
        for (int i = 0; i < activeContractPointers.size(); i++) {
            if (activeContractPointers.get(i) != null) {
                bestContractPointer = (short) activeContractPointers.get(i);
                // The first byte of that slot's ContractCategory file decides the fare product
                // type used by validateCard.
                bestContractType = FareProductTypeEnum.getFareProductType(desfireCard.readData("ContractCategory" + bestContractPointer, readWriteKeyUsed)[0]);
                break;
            }
        }
    }

    private void determineJourneyState(CardConfig validateConfig, boolean readWriteKeyUsed) throws DesFireException, SamException, CardFormatException, NfcReaderCommunicationException, Exception {
        int lastLogTransactionDate;
        short secondsValid;
        byte transfersLeft;
        int currentTimestamp;

            lastLogTransactionDate = ByteHelper.bytesToIntLittleEndian(desfireCard.readData("UsageLogTransactionTimestamp", readWriteKeyUsed), 0);
            secondsValid = ByteHelper.bytesToShortLittleEndian(desfireCard.readData("UsageLogSecondsValid", readWriteKeyUsed), 0);
            transfersLeft = desfireCard.readData("UsageLogTransfersLeft", readWriteKeyUsed)[0];
            currentTimestamp = (int) (System.currentTimeMillis() / 1000);

        // A free continuation needs both an unexpired window and a transfer left. For example,
        // last ride at 1,000,000, 3600 seconds valid, now 1,002,000: 1,003,600 is not below now,
        // so with 2 transfers left the ride continues free.
        if ((lastLogTransactionDate + secondsValid) >= currentTimestamp && transfersLeft > 0)
        {
           //continue free
            bestContractPointer = 0;
            // A continuing journey uses pointer 0 and takes its type from contract slot 1's
            // category.
            bestContractType = FareProductTypeEnum.getFareProductType(desfireCard.readData("ContractCategory1", (short) 0, readWriteKeyUsed)[0]);
        }
        else //select best contract and apply rules as if no current card activity exists
        {
            // Outside the window, or with no transfers left, the lowest active contract slot is
            // chosen instead.
            selectBestContract(validateConfig, readWriteKeyUsed);
        }
    }

    /**
     *
     * @param validateConfig - configuration to operate with
     * @param groupFare - final group fare to be payed
     */
    private void generalValidationProcess(CardConfig validateConfig, Integer groupFare, boolean readWriteKeyUsed) throws DesFireException, SamException, CardFormatException, NfcReaderCommunicationException, Exception
    {
        byte[] cardIdByteArr = desfireCard.readData("CardId", readWriteKeyUsed);

        byte cardType = desfireCard.readData("CardType", readWriteKeyUsed)[0];
        byte cardVersion = desfireCard.readData("CardVersion", readWriteKeyUsed)[0];

        // Timestamps on the card are little-endian seconds since the epoch, compared against the
        // current time in seconds.
        int cardExpirationTimestamp = ByteHelper.bytesToIntLittleEndian(desfireCard.readData("CardExpirationTimestamp", readWriteKeyUsed), 0);
        int currentTimestamp = (int) (System.currentTimeMillis() / 1000);

        // A card expiring exactly now still passes, because only a strictly earlier timestamp
        // fails.
        if (cardExpirationTimestamp < currentTimestamp) {
            throw new CardFormatException(CardFormatException.ErrorCode.CARD_EXPIRED);
        }


        CardBlockStatusEnum cardBlockStatus = CardBlockStatusEnum.getCardBlockStatus(desfireCard.readData("BlockStatus", readWriteKeyUsed)[0]);

        // Any status other than NOT_BLOCKED rejects the card, before contracts are read.
        if (cardBlockStatus != CardBlockStatusEnum.NOT_BLOCKED) {
            throw new CardFormatException(CardFormatException.ErrorCode.CARD_BLOCKED);
        }
        int riderTypeExpirationTimestamp = ByteHelper.bytesToIntLittleEndian(desfireCard.readData("RiderTypeExpirationTimestamp", readWriteKeyUsed), 0);

        // Once the rider type has expired, the configured default is used instead of the value
        // stored on the card.
        if (riderTypeExpirationTimestamp < currentTimestamp) {
            riderType = (RiderTypeEnum) validateConfig.getCardConfiguration().get("DefaultRiderType").getValue();
        } else {
            riderType = RiderTypeEnum.getEnum(desfireCard.readData("RiderTypeExternalId", readWriteKeyUsed)[0]);
        }

        //iterate though each contract
        int appId = 5;
        short contractsFileId = 6;
        // Contract files are named with a suffix 1 to 5, one per slot.
        int numberOfContracts =  5;
        activeContractPointers.clear();
        for (short i = 1; i <= numberOfContracts; i++) {
           int contractExpirationTimestamp = ByteHelper.bytesToIntLittleEndian(desfireCard.readData("ContractExpirationTimestamp" + i, readWriteKeyUsed), 0);
            FareItemStatusEnum contractStatus = FareItemStatusEnum.getFareItemStatus(desfireCard.readData("ContractState" + i, readWriteKeyUsed)[0]);

           // Unlike the card check, a contract expiring exactly now is excluded (strict
           // comparison), and it must also be in the ACTIVE state.
           if (contractExpirationTimestamp > currentTimestamp && contractStatus == FareItemStatusEnum.ACTIVE) {
                activeContractPointers.add(i);
           }
        }

        if (activeContractPointers.isEmpty()) {
            // With no usable contract, validation stops before any journey state or funds check.
            throw new CardFormatException(CardFormatException.ErrorCode.NO_VALID_CONTRACTS);
        }

        //if group fare is present then verify if there are enough funds on the epurse
        if (groupFare != null) {
           int storedValue = ByteHelper.bytesToIntLittleEndian(desfireCard.readData("StoredValue", readWriteKeyUsed), 0);

            // The balance left after the group fare must not fall below EpurseMinValue. For
            // example, 500 minus 200 leaves 300, which passes a minimum of 100 and fails a minimum
            // of 350.
            if (storedValue - groupFare < (int) validateConfig.getCardConfiguration().get("EpurseMinValue").getValue()) {
                throw new CardFormatException(CardFormatException.ErrorCode.EPURSE_NOT_ENOUGH_FUNDS);
            }
        }
        else
        {
            // Only without a group fare is the best contract chosen; with one, bestContractPointer
            // and bestContractType keep their previous values.
            determineJourneyState(validateConfig, readWriteKeyUsed);
        }
    }

    /**
     * Repeats the window test from determineJourneyState on fresh reads of the usage log, then
     * charges or continues free.
     */
    public void epurseJurneyPayAsYouGo(CardConfig validateConfig, boolean readWriteKeyUsed) throws DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        int previousRideTimestamp = ByteHelper.bytesToIntLittleEndian(desfireCard.readData("UsageLogTransactionTimestamp", readWriteKeyUsed), 0);
        short secondsValid = ByteHelper.bytesToShortLittleEndian(desfireCard.readData("UsageLogSecondsValid", readWriteKeyUsed), 0);
        byte transfersLeft = desfireCard.readData("UsageLogTransfersLeft", readWriteKeyUsed)[0];
        int currentTimestamp = (int) (System.currentTimeMillis() / 1000);

        if ((previousRideTimestamp + secondsValid) >= currentTimestamp && transfersLeft > 0)
        {
            //continue free

            //update seconds valid and transfers left
            secondsValid -= (currentTimestamp - previousRideTimestamp);
            // After the subtraction above, the passed window is what remains: 3600 minus 2000
            // elapsed seconds leaves 1600, and 2 transfers become 1.
            transfersLeft--;
            epurseJourneyContinueFree(validateConfig, secondsValid, transfersLeft, readWriteKeyUsed);
        }
        else //epurse journey start
        {
            epurseJourneyStart(validateConfig, readWriteKeyUsed);
        }
    }


    /**
     * Gathers the journey parameters from the card configuration and always uses contract pointer
     * 0 and a vehicle validator device type.
     */
    public void epurseJourneyStart(CardConfig validateConfig, boolean readWriteKeyUsed) throws DesFireException, SamException, NfcReaderCommunicationException, Exception {
        int contractId = (int) (validateConfig.getCardConfiguration().get("ContractId").getValue());
        int amount = (int) (validateConfig.getCardConfiguration().get("Amount").getValue());
        short secondsValid = (short) (validateConfig.getCardConfiguration().get("SecondsValid").getValue());
        byte transfersLeft = (byte) (validateConfig.getCardConfiguration().get("TransfersLeft").getValue());
        byte contractPointer = 0;
        // riderType is null until generalValidationProcess has run, so calling this first fails
        // here.
        byte riderTypeValue = riderType.getValue();
        short routeMachineId = (short) (validateConfig.getCardConfiguration().get("RouteMachineId").getValue());
        short boardingStopMachineId = (short) (validateConfig.getCardConfiguration().get("BoardingStopMachineId").getValue());
        DeviceTypeEnum deviceType = DeviceTypeEnum.VEHICLE_VALIDATOR;

        epurseJourneyStart(contractId, contractPointer, amount, secondsValid, transfersLeft, riderTypeValue, routeMachineId, deviceType, boardingStopMachineId, readWriteKeyUsed);
    }

    /**
     * @param contractId - selected contract ID
     * @param contractPointer - selected contract pointer
     * @param amount - amount of selected contract
     * @param secondsValid - number of seconds that the selected contract is valid for
     * @param transfersLeft - number of transfers left from the selected contract
     * @param riderTypeValue - rider type
     * @param routeMachineId - route machine ID
     * @param deviceType - device type
     * @param boardingStopMachineId - boarding stop machine ID
     */
    public void epurseJourneyStart(int contractId, byte contractPointer, int amount, short secondsValid, byte transfersLeft, byte riderTypeValue, short routeMachineId, DeviceTypeEnum deviceType, short boardingStopMachineId, boolean readWriteKeyUsed) throws DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        //increment the transactionCounter
        int transactionCounter = ByteHelper.bytesToIntLittleEndian(desfireCard.readData("TransactionCounter", readWriteKeyUsed), 0);
        // The counter is read and incremented here but only written after the funds check passes,
        // so a rejected ride leaves it unchanged.
        transactionCounter += 1;

        // The time is taken once so CountersTimestamp and this transaction share the same second.
        byte[] currentTime = ByteHelper.intToBytesLittleEndian((int) (System.currentTimeMillis() / 1000));

        int oldAmount = ByteHelper.bytesToIntLittleEndian(desfireCard.readData("StoredValue", readWriteKeyUsed), 0);

        // An empty or negative purse, or an amount above the balance, is refused. An amount equal
        // to the balance passes, e.g. 250 of 250 leaves 0, and the next paid ride is then refused.
        if(oldAmount <= 0 || amount > oldAmount) {
            throw new DesFireException("Not enough funds.");
        }

        int newAmount = oldAmount - amount;

        Logger.debug("Current epurse amount: {}", newAmount);

        desfireCard.writeData("TransactionCounter", ByteHelper.intToBytesLittleEndian(transactionCounter), readWriteKeyUsed);
        desfireCard.writeData("StoredValue", ByteHelper.intToBytesLittleEndian(newAmount), readWriteKeyUsed);

        //set cumulative spendings & previous dates; they are compared with the stored
        //CountersTimestamp, so it is moved to now only afterwards
        writeCumulativeSpendings(amount, readWriteKeyUsed);
        desfireCard.writeData("CountersTimestamp", currentTime, readWriteKeyUsed);

        //write the usage log
        DesfireCardLogs log = new DesfireCardLogs(desfireCard, dataDefinition, null);
        // The log records the incremented transaction counter and the amount charged.
        log.writeUsageLog(secondsValid, transfersLeft, FareProductTypeEnum.EPURSE, contractId, contractPointer, FareItemCategoryEnum.FARE_JOURNEY, ActiveTransitTypeEnum.JOURNEY_LEG, FareItemTypeEnum.JOURNEY_EPURSE_SMARTCARD, ActivityTypeEnum.ISSUE_AND_VALIDATION, BoardingActivityEnum.BOARDING_ALIGHTING, riderTypeValue, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, routeMachineId, boardingStopMachineId, terminalId, deviceType, transactionCounter, amount, merchantId, ptoReference, 0, (short) 0, (short) 0, (short) 0, (byte) 0, (short) 0, (byte) 0, readWriteKeyUsed);

        // Called once, after every writeData of this path including the usage log.
        desfireCard.writeDataToCard(readWriteKeyUsed, false);
    }

    /**
     * @param validateConfig - configuration to operate with
     * @param secondsValid - number of seconds that the selected contract is valid for
     * @param transfersLeft - number of transfers left from the selected contract
     *
     * -> perform CONTINUE_FREE JOURNEY, no other data or costs change
     */
    public void epurseJourneyContinueFree(CardConfig validateConfig, short secondsValid, byte transfersLeft, boolean readWriteKeyUsed) throws DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        // The configured amount is only logged here. StoredValue is not changed and nothing is
        // added to the cumulative spendings on a free continuation.
        int contractId = (int) (validateConfig.getCardConfiguration().get("ContractId").getValue());
        int amount = (int) (validateConfig.getCardConfiguration().get("Amount").getValue());
        byte contractPointer = 0;
        byte riderTypeValue = riderType.getValue();
        short routeMachineId = (short) (validateConfig.getCardConfiguration().get("RouteMachineId").getValue());
        short boardingStopMachineId = (short) (validateConfig.getCardConfiguration().get("BoardingStopMachineId").getValue());
        DeviceTypeEnum deviceType = DeviceTypeEnum.VEHICLE_VALIDATOR;

        epurseJourneyContinueFree(contractId, contractPointer, amount, secondsValid, transfersLeft, riderTypeValue, routeMachineId, deviceType, boardingStopMachineId, readWriteKeyUsed);
    }

    /**
     * Updates only the transaction counter, CountersTimestamp, the reset of past cumulative
     * spendings and the usage log. The caller passes secondsValid and transfersLeft already reduced.
     */
    public void epurseJourneyContinueFree(int contractId, byte contractPointer, int amount, short secondsValid, byte transfersLeft, byte riderTypeValue, short routeMachineId, DeviceTypeEnum deviceType, short boardingStopMachineId, boolean readWriteKeyUsed) throws DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        // The counter is incremented on free rides too, so every accepted tap advances it.
        int transactionCounter = ByteHelper.bytesToIntLittleEndian(desfireCard.readData("TransactionCounter", readWriteKeyUsed), 0);
        transactionCounter += 1;

        byte[] currentTime = ByteHelper.intToBytesLittleEndian((int) (System.currentTimeMillis() / 1000));

        desfireCard.writeData("TransactionCounter", ByteHelper.intToBytesLittleEndian(transactionCounter), readWriteKeyUsed);
        // Nothing is added, but counters of a past day, week or month are reset before
        // CountersTimestamp moves to now, so a later paid ride does not add onto them.
        writeCumulativeSpendings(0, readWriteKeyUsed);
        desfireCard.writeData("CountersTimestamp", currentTime, readWriteKeyUsed);

        Logger.debug("Transfers left: {}", transfersLeft);

        DesfireCardLogs log = new DesfireCardLogs(desfireCard, dataDefinition, null);
        // The usage log gets the already reduced secondsValid and transfersLeft, which the next
        // tap reads back for its window test.
        log.writeUsageLog(secondsValid, transfersLeft, FareProductTypeEnum.EPURSE, contractId, contractPointer, FareItemCategoryEnum.FARE_JOURNEY, ActiveTransitTypeEnum.JOURNEY_LEG, FareItemTypeEnum.JOURNEY_EPURSE_SMARTCARD, ActivityTypeEnum.ISSUE_AND_VALIDATION, BoardingActivityEnum.BOARDING_ALIGHTING, riderTypeValue, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, routeMachineId, boardingStopMachineId, terminalId, deviceType, transactionCounter, amount, merchantId, ptoReference, 0, (short) 0, (short) 0, (short) 0, (byte) 0, (short) 0, (byte) 0, readWriteKeyUsed);

        // As in the paid path, this follows all the writes of this ride.
        desfireCard.writeDataToCard(readWriteKeyUsed, false);
    }
}
