/*
 * Drives a SAM and a contactless DESFire card through one shared object, which the request layer
 * calls for key handling, card personalisation, e-purse contracts and credits, raw data reads and
 * writes, and key-usage-counter changes. Most public operations first claim the isProcessing flag.
 * Through isReady they then authenticate the SAM with the host key stored by sendKey and, for card
 * work, connect the card and rebuild desfireCard. They release the flag in a finally block or just
 * before an early return. The key definition loaded from JSON in the constructor feeds every
 * DesfireCard, management and credit object built later, and results come back as ResponseEnum
 * constants with payloads attached to the OK constant.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.configuration.security.smartcard;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.helper.helpers.crypto.AESHelper;
import com.evlavel.helper.helpers.crypto.CMACHelper;
import com.evlavel.pcsc.apps.stationary_pos_server.configuration.Config;
import com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos.CreditEpurseDto;
import com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos.InitializePersonalizedCardDto;
import com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos.IssuePersonalizedCardDto;
import com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos.LoadEpurseContractDto;
import com.evlavel.pcsc.modules.card_format.CardEnums;
import com.evlavel.pcsc.modules.card_format.desfire.DesfireCardCreditDebit;
import com.evlavel.pcsc.modules.card_format.desfire.DesfireCardManagement;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.desfire.DesfireCard;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters.CardConfig;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters.ConfigurationEnums;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters.ValueOperatorPair;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamVersion;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KucEntry;
import com.evlavel.pcsc.modules.privatecomm.KeyDataDefinition;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireDataDto;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireExtendedDataDto;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps connection and authentication state in plain fields on one shared instance; operations
 * that go through startProcessing run one at a time, and a second caller gets PROCESSING instead
 * of waiting.
 */
@Singleton
public class SmartCard extends TerminalConnection
{
    private static final Logger LOGGER = LoggerFactory.getLogger( SmartCard.class );
    private static com.evlavel.pcsc.modules.pcsc_core.tools.Logger PCSC_LOGGER;
    /**
     * Filled by getInstance on its first call.
     */
    private static SmartCard INSTANCE;

    /**
     * Busy flag: set by startProcessing and cleared by each operation when it ends; volatile, so a
     * thread checking it sees the clearing write made by another thread.
     */
    private volatile boolean isProcessing = false;
    /**
     * Set when connectToSam succeeds and cleared by killSamAuthentacation, so the next SAM
     * operation reconnects.
     */
    private boolean isSamConnected = false;
    /**
     * Cleared by disconnectPicc and killSamAuthentacation; whenever it is false, isReady(false)
     * calls connectPicc, which builds a new desfireCard.
     */
    private boolean isPiccConnected = false;

    /**
     * True only after samAuthentication succeeded; while it stays true isReady skips
     * authentication, so a key sent later by sendKey is not used until killSamAuthentacation
     * clears this flag.
     */
    private boolean isSamAuthenticated = false;
    /**
     * Host key bytes set by sendKey and cleared by removeKey; read only when isReady has to
     * authenticate.
     */
    private byte[] hostAuthKey = null;

    /**
     * Read once from the JSON file in the constructor and passed to every card, management and
     * credit object built afterwards.
     */
    private KeyDataDefinition dataDefinition;
    /**
     * Replaced on each successful connectPicc; all application selections, reads and writes on the
     * card go through it.
     */
    private DesfireCard desfireCard;
    /**
     * Rebuilt on each personalisation request with that request's terminal, merchant and reference
     * values.
     */
    private DesfireCardManagement desfireCardManagement;
    /**
     * Rebuilt on each credit request with that request's terminal, merchant and reference values.
     */
    private DesfireCardCreditDebit desfireCardCreditDebit;

    /**
     * Loads the key definition from the file named by Config. An unreadable or unparsable file
     * makes construction fail with a RuntimeException, so no instance exists without a definition.
     * isProcessing is held true during the load and released in finally on both paths.
     */
    public SmartCard()
    {
        // --------------------------------------------
        // First step is to get the .json file with all
        // the necessary crypto keys and credentials
        // --------------------------------------------
        isProcessing = true;

        // Sets the PCSC library's logger to DEBUG through a static call, before the definition is
        // read.
        com.evlavel.pcsc.modules.pcsc_core.tools.Logger.setLogLevel(com.evlavel.pcsc.modules.pcsc_core.tools.Logger.LogLevel.DEBUG);
        try {
            ObjectMapper mapper = new JsonMapper();
            File jsonFile = new File(Config.get().keyDefinitionFilename());
            dataDefinition = mapper.readValue(jsonFile, KeyDataDefinition.class);
        } catch (Exception e) {
            LOGGER.debug("Import of datadefinition from json file was not successful. Filename: {}", Config.get().keyDefinitionFilename());
            desfireCardManagement = null;
            desfireCardCreditDebit = null;
            desfireCard = null;
            throw new RuntimeException("Import of datadefinition from json file was not successful. Filename: {}" + Config.get().keyDefinitionFilename());
        }
        finally {
            isProcessing = false;
        }
    }

    /**
     * Creates the object on the first call and hands back that object afterwards; if the
     * constructor throws, INSTANCE stays null and the next call tries the load again.
     */
    public static SmartCard getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SmartCard();
        }

        return INSTANCE;
    }

    //******************************************************************************************************************
    // Public Interface Functions
    //******************************************************************************************************************
    public SmartCardEnums.ResponseEnum getSamSerial() {
        // Uses startProcessing directly instead of isReady, so reading the serial needs a SAM
        // connection but no host key and no authentication.
        if (!startProcessing()) {
            return SmartCardEnums.ResponseEnum.PROCESSING;
        }

        // The connect failure clears the flag by hand because the try/finally below has not been
        // entered yet.
        if (!isSamConnected) {
            if (!connectToSam()) {
                isSamConnected = false;
                isProcessing = false;
                return SmartCardEnums.ResponseEnum.SAM_CONNECT_FAILED;
            }
            else {
                isSamConnected = true;
            }
        }

        try {
            // The serial is the manufacture UID from the SAM version data, returned as a hex
            // string in the status message of the OK constant.
            SamVersion samVersion = new SamVersion(getSamManager().getVersion());
            byte[] samUid = samVersion.getManufactureUid();

            SmartCardEnums.ResponseEnum responseEnum = SmartCardEnums.ResponseEnum.OK;
            responseEnum.setStatusMessage(ByteHelper.byteArrayToHexString(samUid));
            return responseEnum;
        }
        catch (Exception e) {
            LOGGER.debug("SAM get version failed: {}", e.getMessage());
            return SmartCardEnums.ResponseEnum.SAM_GET_VERSION_FAILED;
        }
        finally {
            isProcessing = false;
        }
    }

    /**
     * Stores the key as bytes and does not contact the SAM; the first later operation that calls
     * isReady authenticates with it. A hex string such as "00FF" becomes the two bytes 0x00 and
     * 0xFF.
     */
    public SmartCardEnums.ResponseEnum sendKey(String key) {
        if (!startProcessing()) {
            return SmartCardEnums.ResponseEnum.PROCESSING;
        }
        hostAuthKey = ByteHelper.hexStringToByteArray(key);
        isProcessing = false;
        return SmartCardEnums.ResponseEnum.OK;
    }

    /**
     * Drops the key, then logs the SAM out. The flag is released first because
     * killSamAuthentacation claims it again through isReady and would otherwise answer PROCESSING.
     * If the SAM was already authenticated, isReady skips the key check and the logout runs; if
     * not, the now null key makes isReady return SAM_HOST_AUTH_KEY_MISSING, which is passed on.
     */
    public SmartCardEnums.ResponseEnum removeKey() {
        if (!startProcessing()) {
            return SmartCardEnums.ResponseEnum.PROCESSING;
        }
        hostAuthKey = null;
        isProcessing = false;

        // Logout is only okay, if the key was okay before.
        SmartCardEnums.ResponseEnum response = killSamAuthentacation();

        if (response != SmartCardEnums.ResponseEnum.OK) {
            return response;
        }

        return SmartCardEnums.ResponseEnum.OK;
    }

    /**
     * Logs the SAM out through the SAM manager. It goes through isReady(true): if the SAM is not
     * yet authenticated but a key is present, it is authenticated first and then logged out.
     */
    public SmartCardEnums.ResponseEnum killSamAuthentacation() {
        SmartCardEnums.ResponseEnum response = isReady(true);

        // Any result other than PROCESSING came from isReady after it had claimed the flag, so the
        // flag is released here. PROCESSING means another operation owns the flag, and it must
        // stay set. The same pattern opens the other operations below.
        if (response != SmartCardEnums.ResponseEnum.OK) {
            if (response != SmartCardEnums.ResponseEnum.PROCESSING) {
                isProcessing = false;
            }
            return response;
        }

        isProcessing = true;

        try {
            getSamManager().killAuthentication(false);
            // The connection flags and the authentication flag are dropped, so the next operation
            // reconnects the SAM, authenticates it again (or answers the missing key) and then
            // reconnects the PICC, which rebuilds desfireCard.
            isSamConnected = false;
            isPiccConnected = false;
            isSamAuthenticated = false;
        }
        catch (Exception e) {
            LOGGER.debug("Kill authentication failed.");
            // On failure the flags keep their old values, so the SAM still counts as connected and
            // authenticated.
            return SmartCardEnums.ResponseEnum.SAM_KILL_AUTH_FAILED;
        }
        finally {
            isProcessing = false;
        }

        return SmartCardEnums.ResponseEnum.OK;
    }

    /**
     * Personalises the card in one of two ways chosen by injectKeys; both work on the desfireCard
     * that isReady(false) has just connected or kept.
     */
    public SmartCardEnums.ResponseEnum piccInitializePersonalizedCard(InitializePersonalizedCardDto initializePersonalizedCardDto) {
        SmartCardEnums.ResponseEnum response = isReady(false);

        if (response != SmartCardEnums.ResponseEnum.OK) {
            if (response != SmartCardEnums.ResponseEnum.PROCESSING) {
                isProcessing = false;
            }
            return response;
        }

        try {
            // There are two possibilities on this interface:
            //   (1) Inject keys and do a complete initialise incl. select app

            if (initializePersonalizedCardDto.injectKeys) {
                // This branch does not read the standard response data, so a successful key
                // injection returns a plain OK with no card details, not the data an earlier job
                // left on the shared OK value.
                desfireCard.initializeCardStructure(true, getCardConfig(initializePersonalizedCardDto));
                response.setResponseData(null);
            }
            //   (2) Perform an initialise without key injection on the already structured card
            else {
                // Zero terminal, merchant and reference values are passed, since this request
                // carries none of them.
                desfireCardManagement = new DesfireCardManagement(desfireCard, dataDefinition, (short) 0x0000, (short) 0x0000, (byte) 0x00);

                // Select app to initialise
                final int appId = dataDefinition.getDesfireApps().get(5).getAppId();
                desfireCard.selectApplication(appId);

                // Initialise
                desfireCardManagement.InitializePersonalizedCard(getCardConfig(initializePersonalizedCardDto), true);
                // The standard response data replaces OK. If that read fails, the method reports
                // PICC_READ_DATA_FAILED even though the initialisation call itself returned.
                response = getStandardResponseData();
            }
        } catch (Exception e) {
            LOGGER.debug("Connection to PICC failed. {}", e.getMessage());
            // An exception from either branch, including one from building the card configuration,
            // maps to this one code.
            return SmartCardEnums.ResponseEnum.PICC_INITIALIZE_PERSONALIZED_CARD_FAILED;
        }
        finally {
            isProcessing = false;
        }

        return response;
    }

    /**
     * Builds a management object from the request's terminal, merchant and reference values,
     * selects the application and issues the card with the fields from
     * getCardConfig(IssuePersonalizedCardDto); the card read-back then becomes the response.
     */
    public SmartCardEnums.ResponseEnum piccIssuePersonalizedCard(IssuePersonalizedCardDto issuePersonalizedCardDto) {
        SmartCardEnums.ResponseEnum response = isReady(false);

        if (response != SmartCardEnums.ResponseEnum.OK) {
            if (response != SmartCardEnums.ResponseEnum.PROCESSING) {
                isProcessing = false;
            }
            return response;
        }

        try {
            desfireCardManagement = new DesfireCardManagement(desfireCard, dataDefinition, issuePersonalizedCardDto.terminalId, issuePersonalizedCardDto.merchantId, issuePersonalizedCardDto.ptoReference);

            // Select app to issue on
            final int appId = dataDefinition.getDesfireApps().get(5).getAppId();
            desfireCard.selectApplication(appId);

            // Issue
            desfireCardManagement.IssuePersonalizedCard(getCardConfig(issuePersonalizedCardDto), true);
            response = getStandardResponseData();
        } catch (Exception e) {
            LOGGER.debug("Connection to PICC failed. {}", e.getMessage());
            return SmartCardEnums.ResponseEnum.PICC_ISSUE_PERSONALIZED_CARD_FAILED;
        }
        finally {
            isProcessing = false;
        }

        return response;
    }

    /**
     * Follows the same steps as the issue operation, but calls LoadEpurseContract with the
     * contract and instance ids from getCardConfig(LoadEpurseContractDto).
     */
    public SmartCardEnums.ResponseEnum piccLoadEpurseContract(LoadEpurseContractDto loadEpurseContractDto) {
        SmartCardEnums.ResponseEnum response = isReady(false);

        if (response != SmartCardEnums.ResponseEnum.OK) {
            if (response != SmartCardEnums.ResponseEnum.PROCESSING) {
                isProcessing = false;
            }
            return response;
        }

        try {
            desfireCardManagement = new DesfireCardManagement(desfireCard, dataDefinition, loadEpurseContractDto.terminalId, loadEpurseContractDto.merchantId, loadEpurseContractDto.ptoReference);

            // Select app to load the contract into
            final int appId = dataDefinition.getDesfireApps().get(5).getAppId();
            desfireCard.selectApplication(appId);

            // Load contract
            desfireCardManagement.LoadEpurseContract(getCardConfig(loadEpurseContractDto), true);
            response = getStandardResponseData();
        } catch (Exception e) {
            LOGGER.debug("Connection to PICC failed. {}", e.getMessage());
            return SmartCardEnums.ResponseEnum.PICC_LOAD_EPURSE_CONTRACT_FAILED;
        }
        finally {
            isProcessing = false;
        }

        return response;
    }

    /**
     * Credits the e-purse through a fresh DesfireCardCreditDebit bound to the request's terminal,
     * merchant and reference values. It then reads back the standard response data, whose failure
     * replaces OK with PICC_READ_DATA_FAILED.
     */
    public SmartCardEnums.ResponseEnum piccCreditEpurse(CreditEpurseDto creditEpurseDto) {
        SmartCardEnums.ResponseEnum response = isReady(false);

        if (response != SmartCardEnums.ResponseEnum.OK) {
            if (response != SmartCardEnums.ResponseEnum.PROCESSING) {
                isProcessing = false;
            }
            return response;
        }

        try {
            desfireCardCreditDebit = new DesfireCardCreditDebit(desfireCard, dataDefinition, creditEpurseDto.terminalId, creditEpurseDto.merchantId, creditEpurseDto.ptoReference);

            // Select app to credit
            final int appId = dataDefinition.getDesfireApps().get(5).getAppId();
            desfireCard.selectApplication(appId);

            // Credit
            CardConfig cardConfig = getCardConfig(creditEpurseDto);
            desfireCardCreditDebit.creditEpurse(cardConfig, false, true);
            response = getStandardResponseData();
        }
        catch (Exception e) {
            LOGGER.debug("Credit EPurse failed: {}", e.getMessage());
            return SmartCardEnums.ResponseEnum.PICC_CREDIT_EPURSE_FAILED;
        }
        finally {
            isProcessing = false;
        }

        return response;
    }

    /**
     * Reads every data item listed in the definition and returns them keyed by code, each wrapped
     * with its definition and current hex value. A single failed read ends the call with
     * PICC_READ_DATA_FAILED, and no partial map is returned.
     */
    public SmartCardEnums.ResponseEnum readCardData() {
        SmartCardEnums.ResponseEnum response = isReady(false);

        if (response != SmartCardEnums.ResponseEnum.OK) {
            if (response != SmartCardEnums.ResponseEnum.PROCESSING) {
                isProcessing = false;
            }
            return response;
        }

        Map<String, DesfireExtendedDataDto> map = new ConcurrentHashMap<>();

        try {
            // Select app to read from
            final int appId = dataDefinition.getDesfireApps().get(5).getAppId();
            desfireCard.selectApplication(appId);

            // Read data from card
            desfireCard.readData("CardId", true);

            // The codes come from the definition map's values; if two entries share a code, the
            // one iterated later replaces the earlier in the result.
            for (DesfireDataDto desfireDataDto : dataDefinition.getDesfireDatas().values()) {
                String currentValue = ByteHelper.byteArrayToHexString(desfireCard.readData(desfireDataDto.getCode(), true));

                DesfireExtendedDataDto desfireExtendedDataDto = new DesfireExtendedDataDto(desfireDataDto, currentValue);
                map.put(desfireDataDto.getCode(), desfireExtendedDataDto);
            }
        }
        catch (Exception e) {
            LOGGER.debug("PICC card read data failed: {}", e.getMessage());
            return SmartCardEnums.ResponseEnum.PICC_READ_DATA_FAILED;
        }
        finally {
            isProcessing = false;
        }

        // The map is attached to the OK constant only after the finally block has released the
        // flag.
        SmartCardEnums.ResponseEnum returnResponse = SmartCardEnums.ResponseEnum.OK;
        returnResponse.setResponseData(map);

        return returnResponse;
    }

    /**
     * Reads one item by code and returns it as a hex string; any exception from selecting or
     * reading becomes PICC_READ_DATA_FAILED.
     */
    public SmartCardEnums.ResponseEnum readCardData(String code) {
        LOGGER.debug("ReadPiccCardData");
        SmartCardEnums.ResponseEnum response = isReady(false);
        // Declared outside the try so that the hex conversion after the finally block can use it.
        byte[] cardData = null;

        if (response != SmartCardEnums.ResponseEnum.OK) {
            if (response != SmartCardEnums.ResponseEnum.PROCESSING) {
                isProcessing = false;
            }
            return response;
        }

        try {
            // Select app to read from
            final int appId = dataDefinition.getDesfireApps().get(5).getAppId();
            desfireCard.selectApplication(appId);

            // Read data from card
            cardData = desfireCard.readData(code, true);
        }
        catch (Exception e) {
            LOGGER.debug("PICC card read data ({}) failed: {}", code, e.getMessage());
            return SmartCardEnums.ResponseEnum.PICC_READ_DATA_FAILED;
        }
        finally {
            isProcessing = false;
        }

        SmartCardEnums.ResponseEnum returnResponse = SmartCardEnums.ResponseEnum.OK;
        returnResponse.setResponseData(ByteHelper.byteArrayToHexString(cardData));

        return returnResponse;
    }

    /**
     * Selects the application and hands the bytes for the given code to desfireCard.writeData;
     * writeDataToCard is called only by the separate commitWrite operation.
     */
    public SmartCardEnums.ResponseEnum writeCardData(String code, byte[] data) {
        LOGGER.debug("WritePiccCardData");
        SmartCardEnums.ResponseEnum response = isReady(false);

        if (response != SmartCardEnums.ResponseEnum.OK) {
            if (response != SmartCardEnums.ResponseEnum.PROCESSING) {
                isProcessing = false;
            }
            return response;
        }

        try {
            // Select app to write to
            final int appId = dataDefinition.getDesfireApps().get(5).getAppId();
            desfireCard.selectApplication(appId);

            // Write data to card
            desfireCard.writeData(code, data, true);
        }
        catch (Exception e) {
            // The failure log carries the code and the data in hex next to the error message.
            LOGGER.debug("PICC card write data ({}, {}) failed: {}", code, ByteHelper.byteArrayToHexString(data), e.getMessage());
            return SmartCardEnums.ResponseEnum.PICC_WRITE_DATA_FAILED;
        }
        finally {
            isProcessing = false;
        }

        SmartCardEnums.ResponseEnum returnResponse = SmartCardEnums.ResponseEnum.OK;
        returnResponse.setResponseData(null);
        return returnResponse;
    }

    /**
     * Calls writeDataToCard on the current desfireCard and selects no application itself. Because
     * isReady(false) reconnects and builds a new desfireCard whenever isPiccConnected is false, a
     * disconnect between writeCardData and this call hands it a different card object.
     */
    public SmartCardEnums.ResponseEnum commitWrite() {
        SmartCardEnums.ResponseEnum response = isReady(false);

        if (response != SmartCardEnums.ResponseEnum.OK) {
            if (response != SmartCardEnums.ResponseEnum.PROCESSING) {
                isProcessing = false;
            }
            return response;
        }

        try {
            // Write to card.
            desfireCard.writeDataToCard(true, false);
        }
        catch (Exception e) {
            LOGGER.debug("PICC card commit failed: {}", e.getMessage());
            // A commit failure reports its own code, so callers can tell it from a failed read.
            return SmartCardEnums.ResponseEnum.PICC_COMMIT_FAILED;
        }
        finally {
            isProcessing = false;
        }

        SmartCardEnums.ResponseEnum returnResponse = SmartCardEnums.ResponseEnum.OK;
        returnResponse.setResponseData(null);
        return returnResponse;
    }

    /**
     * Reads the key usage counter entry whose number comes from Config; like getSamSerial, it only
     * connects the SAM and does not authenticate.
     */
    public SmartCardEnums.ResponseEnum getSamKucLimit() {
        if (!startProcessing()) {
            return SmartCardEnums.ResponseEnum.PROCESSING;
        }

        if (!isSamConnected) {
            if (!connectToSam()) {
                isSamConnected = false;
                isProcessing = false;
                return SmartCardEnums.ResponseEnum.SAM_CONNECT_FAILED;
            }
            else {
                isSamConnected = true;
            }
        }

        try {
            // Byte.parseByte accepts only -128 to 127, so a configured value such as "200", or
            // text that is not a number, throws NumberFormatException and is answered with
            // SAM_GET_KUC_FAILED.
            byte kucEntryNum = Byte.parseByte(Config.get().kucEntryNumber());
            SamKeyUsageCounterLocation kucLocation = SamKeyUsageCounterLocation.getEnum(kucEntryNum);

            KucEntry kucEntry = getSamManager().getKucEntry(kucLocation);

            SmartCardEnums.ResponseEnum responseEnum = SmartCardEnums.ResponseEnum.OK;
            responseEnum.setResponseData(kucEntry);
            return responseEnum;
        } catch (Exception e) {
            LOGGER.debug("SAM get KUC failed: {}", e.getMessage());
            return SmartCardEnums.ResponseEnum.SAM_GET_KUC_FAILED;
        }
        finally {
            isProcessing = false;
        }
    }

    /**
     * Requires an authenticated SAM through isReady(true), unlike getSamKucLimit, then writes the
     * new limit with changeKucOffline.
     */
    public SmartCardEnums.ResponseEnum setNewSamKucLimit(int limit) {
        SmartCardEnums.ResponseEnum response = isReady(true);

        if (response != SmartCardEnums.ResponseEnum.OK) {
            if (response != SmartCardEnums.ResponseEnum.PROCESSING) {
                isProcessing = false;
            }
            return response;
        }

        try {
            byte kucEntryNum = Byte.parseByte(Config.get().kucEntryNumber());
            SamKeyUsageCounterLocation kucLocation = SamKeyUsageCounterLocation.getEnum(kucEntryNum);

            // The KUC location is derived from Config exactly as in getSamKucLimit, so both
            // methods act on the same entry.
            changeKucOffline(kucLocation, limit);

            // The entry is read again after the change, so the caller sees the limit the SAM
            // actually holds. A failure in the change or the read both report SAM_SET_KUC_FAILED.
            KucEntry kucEntry = getSamManager().getKucEntry(kucLocation);

            SmartCardEnums.ResponseEnum responseEnum = SmartCardEnums.ResponseEnum.OK;
            responseEnum.setResponseData(kucEntry);
            return responseEnum;
        } catch (Exception e) {
            LOGGER.debug("SAM set KUC failed: {}", e.getMessage());
            return SmartCardEnums.ResponseEnum.SAM_SET_KUC_FAILED;
        }
        finally {
            isProcessing = false;
        }
    }

    /**
     * Only clears isPiccConnected and sends nothing to the reader, so the next card operation
     * reconnects. It goes through isReady(true), so on an unauthenticated SAM with no stored key
     * it returns SAM_HOST_AUTH_KEY_MISSING and the flag stays set.
     */
    public SmartCardEnums.ResponseEnum disconnectPicc() {
        SmartCardEnums.ResponseEnum response = isReady(true);

        if (response != SmartCardEnums.ResponseEnum.OK) {
            if (response != SmartCardEnums.ResponseEnum.PROCESSING) {
                isProcessing = false;
            }
            return response;
        }

        isPiccConnected = false;
        isProcessing = false;

        SmartCardEnums.ResponseEnum responseEnum = SmartCardEnums.ResponseEnum.OK;
        responseEnum.setResponseData(null);
        return responseEnum;
    }

    //******************************************************************************************************************
    // Private Functions
    //******************************************************************************************************************
    // Checks if a SAM and optionally a PICC is ready to use. If the SAM is not yet authenticated, the authentication is done within this function.
    private SmartCardEnums.ResponseEnum isReady(boolean samOnly) {
        // The flag is claimed before the checks so they run under it. On any non-OK result after
        // this point the flag stays set, and the caller must release it.
        if (!startProcessing()) {
            return SmartCardEnums.ResponseEnum.PROCESSING;
        }

        // Authentication is done once and then remembered in isSamAuthenticated; with no stored
        // key the check stops here, before any SAM command is sent.
        if (!isSamAuthenticated) {
            if (hostAuthKey == null) {
                return SmartCardEnums.ResponseEnum.SAM_HOST_AUTH_KEY_MISSING;
            }

            SmartCardEnums.ResponseEnum authResponse = authenticateSam(hostAuthKey);

            if (authResponse != SmartCardEnums.ResponseEnum.OK) {
                return authResponse;
            }
        }

        // The card is connected only after the SAM checks pass, so the DesfireCard built in
        // connectPicc is created after the SAM is authenticated.
        if (!samOnly) {
            if (!isPiccConnected) {
                if (connectPicc() != SmartCardEnums.ResponseEnum.OK) {
                    return SmartCardEnums.ResponseEnum.PICC_CONNECT_FAILED;
                }
            }
        }

        return SmartCardEnums.ResponseEnum.OK;
    }

    // Sets isProcessing if it is not already set. Returns false if another operation holds it.
    private synchronized boolean startProcessing() {
        // The check and the set happen inside one synchronized method, so two threads cannot both
        // see false and both claim the flag. The flag is cleared elsewhere by plain volatile
        // writes.
        if (isProcessing) {
            return false;
        }
        isProcessing = true;
        return true;
    }

    // Establishes a connection to the SAM. Returns true if the connection could be successfully established. Returns false, if it fails.
    private boolean connectToSam() {
        // Wraps connectSam from the parent connection class and keeps isSamConnected in step with
        // its result.
        if (!connectSam()) {
            isSamConnected = false;
            return false;
        }
        else {
            isSamConnected = true;
        }

        return true;
    }

    // Authenticates the SAM against a given key.
    // There are three possible results:
    //   (1) A SAM connection was established and the authentication was successful. OK is returned.
    //   (2) Connecting to the SAM failed after two attempts. SAM_CONNECT_FAILED is returned.
    //   (3) The authentication was unsuccessful. SAM_AUTHENTICATE_FAILED is returned.
    private SmartCardEnums.ResponseEnum authenticateSam(byte[] key) {
        // First, the connection to the SAM is established, if it isn't already.
        if (!isSamConnected) {
            // A failed first connect is retried once. For example, a first attempt that returns
            // false and a second that returns true go on to authentication, while two false
            // results return SAM_CONNECT_FAILED.
            if (!connectToSam()) {
                if (!connectToSam()) {
                    isSamConnected = false;
                    return SmartCardEnums.ResponseEnum.SAM_CONNECT_FAILED;
                }
                else {
                    isSamConnected = true;
                }
            }
            else {
                isSamConnected = true;
            }
        }

        // Attempt to authenticate the connected SAM.
        SmartCardEnums.ResponseEnum samResponse = samAuthentication(key);

        // isSamAuthenticated follows the latest attempt, so a failed attempt also clears an
        // earlier success.
        if (samResponse == SmartCardEnums.ResponseEnum.OK) {
            isSamAuthenticated = true;
        }
        else {
            isSamAuthenticated = false;
        }

        return samResponse;
    }

    private SmartCardEnums.ResponseEnum samAuthentication(byte[] hostKey) {
        try {
            // AES authentication with the host key in plain host mode, with both byte arguments
            // zero; any exception becomes SAM_AUTHENTICATE_FAILED.
            getSamManager().authenticate(SamManagerBase.EncryptionProtocol.AES, hostKey, (byte) 0x00, (byte) 0x00, SamManagerBase.HostMode.PLAIN);
        }
        catch (Exception e) {
            LOGGER.debug("SAM authentication failed: {}", e.getMessage());
            return SmartCardEnums.ResponseEnum.SAM_AUTHENTICATE_FAILED;
        }
        return SmartCardEnums.ResponseEnum.OK;
    }

    /**
     * Connects the card through the parent class and builds a new DesfireCard from the SAM
     * manager, the PICC manager and the key definition. It does not claim isProcessing; within
     * this class it is called from isReady, which already holds the flag.
     */
    public SmartCardEnums.ResponseEnum connectPicc() {
        try {
            if (super.connect()) {
                desfireCard = new DesfireCard(getSamManager(), getPiccManager(), dataDefinition, false);
                isPiccConnected = true;
            }
            else {
                return SmartCardEnums.ResponseEnum.PICC_CONNECT_FAILED;
            }
        }
        catch (Exception e) {
            LOGGER.debug("Connection to PICC failed.");
            return SmartCardEnums.ResponseEnum.PICC_CONNECT_FAILED;
        }

        return SmartCardEnums.ResponseEnum.OK;
    }

    /*
    Read card details which are configured to be returned by default after personalisation.
     */
    private SmartCardEnums.ResponseEnum getStandardResponseData() {
        // The configured list is stripped of all whitespace and split on commas; " CardId ,
        // CardType" gives the two codes CardId and CardType.
        String[] codes = Config.get().piccStandardResponseData().replaceAll("\\s+", "").split(",");

        Map<String, String> map = new ConcurrentHashMap<>();

        // One failed read discards the values read so far and returns PICC_READ_DATA_FAILED, which
        // the calling operations return in place of OK.
        try {
            for (String code : codes) {
                String currentValue = ByteHelper.byteArrayToHexString(desfireCard.readData(code, true));
                map.put(code, currentValue);
            }
        }
        catch (Exception e) {
            LOGGER.debug("Reading standard response data failed. {}", e.getMessage());
            return SmartCardEnums.ResponseEnum.PICC_READ_DATA_FAILED;
        }

        SmartCardEnums.ResponseEnum returnResponse = SmartCardEnums.ResponseEnum.OK;
        returnResponse.setResponseData(map);

        return returnResponse;
    }

    /**
     * Sends two fixed reader commands, one after the other, through the card's PICC manager. Any
     * exception, including one from a null desfireCard, is logged and dropped, so the caller gets
     * no failure signal.
     */
    private void resetRf() {
        try {
            desfireCard.getPiccManager().transmit(ByteHelper.hexStringToByteArray("FFCC0000029600"));
            desfireCard.getPiccManager().transmit(ByteHelper.hexStringToByteArray("FFCC0000029601"));
        }
        catch (Exception e) {
            LOGGER.debug("Reading standard response data failed. {}", e.getMessage());
        }
    }

    // Sets a new limit on the given key usage counter entry through an offline change key entry command.
    private void changeKucOffline(SamKeyUsageCounterLocation kucLocation, int iLimit) throws SamException, NfcReaderCommunicationException {
        SamKeyUsageCounterLocation changeKucEntry = kucLocation;
        // The current entry supplies the change-key number and version. They are written back
        // unchanged into the new entry and are also used for activateOffline.
        KucEntry kucEntry = getSamManager().getKucEntry(kucLocation);

        // Only the limit is marked for update; the key number and key version of the entry are
        // left as they are.
        boolean updateLimit = true;
        boolean updateKucChangeKeyNumber = false;
        boolean updateKucChangeKeyVersion = false;

        // The offline change key comes from Config as hex text and is the base for both session
        // keys derived below.
        byte[] piccOfflineKey = ByteHelper.hexStringToByteArray(Config.get().kucOfflineChangeKey());
        // The limit is laid out least significant byte first; for example, 1000 (0x3E8) begins
        // with the bytes E8 03.
        byte[] limit = ByteHelper.intToBytesLittleEndian(iLimit);
        byte offlineKeyNumber = kucEntry.getChangeKucKeyNumber();
        byte offlineKeyVersion = kucEntry.getChangeKucKeyVersion();

        // The SAM change counter is stored high byte first, so a counter of 0x0102 gives {0x01,
        // 0x02}. The manager is asked for the counter once per byte.
        byte[] changeCounter = {(byte) ((getSamManager().getChangeCounter() >> 8) & 0xFF), (byte) ((getSamManager().getChangeCounter()) & 0xFF)};

        // These two fixed 16-byte inputs are each encrypted under the offline key, giving separate
        // keys for encrypting the entry data and for the CMAC.
        byte[] SV1 = new byte[]{0x00, 0x00, 0x71, 0x71, 0x71, 0x71, 0x71, 0x71, 0x71, 0x71, 0x71, 0x71, 0x71, 0x71, 0x71, 0x71};
        byte[] SV2 = new byte[]{0x00, 0x00, 0x72, 0x72, 0x72, 0x72, 0x72, 0x72, 0x72, 0x72, 0x72, 0x72, 0x72, 0x72, 0x72, 0x72};

        byte[] encryptionKey = AESHelper.encrypt(SV1, piccOfflineKey);
        byte[] cmacKey = AESHelper.encrypt(SV2, piccOfflineKey);

        // The new entry is the limit, then the current change-key number and version, then a fixed
        // tail of ten bytes; with a four-byte limit that totals 16 bytes, one AES block.
        byte[] newKucEntryData = ByteHelper.concat(limit, (new byte[]{offlineKeyNumber, offlineKeyVersion, (byte) 0x80, (byte) 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}));
        byte[] encryptedKucEntryData = AESHelper.encrypt(newKucEntryData, encryptionKey);

        // The three flags become bits 7, 6 and 5 of p2; with only updateLimit true, p2 = 128 + 0 +
        // 0 = 0x80.
        final byte p2 = (byte) ((updateLimit ? (1 << 7) : 0) + (updateKucChangeKeyNumber ? (1 << 6) : 0) + (updateKucChangeKeyVersion ? (1 << 5) : 0));
        // The header holds class, instruction, entry location, p2 and a length byte equal to the
        // cryptogram length plus 10; for a 16-byte cryptogram that byte is 26. The change counter
        // and the cryptogram follow the header.
        byte[] apduCommand = ByteHelper.concat(new byte[]{(byte) 0x80, (byte) 0xCC, changeKucEntry.getValue(), p2, (byte) (encryptedKucEntryData.length + 10)}, changeCounter, encryptedKucEntryData);
        // The CMAC covers everything built so far (header, counter and cryptogram) and is appended
        // after it.
        byte[] cmac = CMACHelper.getCMAC(cmacKey, apduCommand, false);

        apduCommand = ByteHelper.concat(apduCommand, cmac);

        // The offline key is activated on the SAM before the signed command is sent; exceptions
        // from either call reach the catch in setNewSamKucLimit as SAM_SET_KUC_FAILED.
        getSamManager().activateOffline(offlineKeyNumber, offlineKeyVersion, null);
        getSamManager().changeKeyEntryOffline(apduCommand);
    }


    //******************************************************************************************************************
    // Card operation functions
    //******************************************************************************************************************
    private CardConfig getCardConfig(CreditEpurseDto creditEpurseDto) {
        Map<String, ValueOperatorPair> cardConfigMap = new HashMap<>();
        cardConfigMap.put("ContractId", new ValueOperatorPair(creditEpurseDto.contractId, ConfigurationEnums.OperatorEnum.REPLACE, false));
        // Amount is the only entry in these builders built with ADD; every other entry uses
        // REPLACE.
        cardConfigMap.put("Amount", new ValueOperatorPair(creditEpurseDto.amount, ConfigurationEnums.OperatorEnum.ADD, false));
        // The terminal type is converted with DeviceTypeEnum.getDeviceType before it is stored.
        cardConfigMap.put("TerminalType", new ValueOperatorPair(CardEnums.DeviceTypeEnum.getDeviceType(creditEpurseDto.terminalType), ConfigurationEnums.OperatorEnum.REPLACE, false));
        return new CardConfig(cardConfigMap);
    }

    private CardConfig getCardConfig(LoadEpurseContractDto loadEpurseContractDto) {
        Map<String, ValueOperatorPair> cardConfigMap = new HashMap<>();
        cardConfigMap.put("ContractId", new ValueOperatorPair(loadEpurseContractDto.contractId, ConfigurationEnums.OperatorEnum.REPLACE, false));
        cardConfigMap.put("InstanceId", new ValueOperatorPair(loadEpurseContractDto.instanceId, ConfigurationEnums.OperatorEnum.REPLACE, false));
        return new CardConfig(cardConfigMap);
    }

    private CardConfig getCardConfig(IssuePersonalizedCardDto issuePersonalizedCardDto) {
        Map<String, ValueOperatorPair> cardConfigMap = new HashMap<>();
        // RiderTypeExpirationTimestamp is the only entry in these builders created with true as
        // the third argument.
        cardConfigMap.put("RiderTypeExpirationTimestamp", new ValueOperatorPair(issuePersonalizedCardDto.riderTypeExpirationTimestamp, ConfigurationEnums.OperatorEnum.REPLACE, true));
        cardConfigMap.put("RiderTypeExternalId", new ValueOperatorPair(issuePersonalizedCardDto.riderTypeExternalId, ConfigurationEnums.OperatorEnum.REPLACE, false));
        cardConfigMap.put("PreferredLanguage", new ValueOperatorPair(issuePersonalizedCardDto.preferredLanguage, ConfigurationEnums.OperatorEnum.REPLACE, false));
        cardConfigMap.put("RefundableDeposit", new ValueOperatorPair(issuePersonalizedCardDto.refundableDeposit, ConfigurationEnums.OperatorEnum.REPLACE, false));
        return new CardConfig(cardConfigMap);
    }

    /**
     * Used by both injectKeys branches of piccInitializePersonalizedCard. It builds eight fields,
     * all applied with REPLACE.
     */
    private CardConfig getCardConfig(InitializePersonalizedCardDto initializePersonalizedCardDto) {
        int cardExpirationTimestamp = initializePersonalizedCardDto.cardExpirationTimestamp;

        Map<String, ValueOperatorPair> cardConfigMap = new HashMap<>();
        cardConfigMap.put("CardExpirationTimestamp", new ValueOperatorPair(cardExpirationTimestamp, ConfigurationEnums.OperatorEnum.REPLACE, false));
        cardConfigMap.put("RiderTypeExternalId", new ValueOperatorPair(initializePersonalizedCardDto.riderTypeExternalId, ConfigurationEnums.OperatorEnum.REPLACE, false));
        cardConfigMap.put("PreferredLanguage", new ValueOperatorPair(initializePersonalizedCardDto.preferredLanguage, ConfigurationEnums.OperatorEnum.REPLACE, false));
        cardConfigMap.put("CardId", new ValueOperatorPair(initializePersonalizedCardDto.cardId, ConfigurationEnums.OperatorEnum.REPLACE, false));
        cardConfigMap.put("CardType", new ValueOperatorPair(initializePersonalizedCardDto.cardType, ConfigurationEnums.OperatorEnum.REPLACE, false));
        cardConfigMap.put("CardVersion", new ValueOperatorPair(initializePersonalizedCardDto.cardVersion, ConfigurationEnums.OperatorEnum.REPLACE, false));
        cardConfigMap.put("IssuerId", new ValueOperatorPair(initializePersonalizedCardDto.issuerId, ConfigurationEnums.OperatorEnum.REPLACE, false));
        cardConfigMap.put("CurrencyCode", new ValueOperatorPair(initializePersonalizedCardDto.currencyCode, ConfigurationEnums.OperatorEnum.REPLACE, false));
        return new CardConfig(cardConfigMap);
    }

} // End of SmartCard class
