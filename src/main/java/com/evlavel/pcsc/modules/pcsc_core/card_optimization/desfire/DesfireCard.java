/*
 * Wraps one DESFire card session. It personalises a card into the application, key and file layout
 * of a KeyDataDefinition, and it reads and writes named data items through a local byte cache kept
 * per file and per record. Reads fetch a whole unstructured file, or one record, from the card
 * once and then slice items out of the cache. Writes change only the cache and mark the file and
 * record dirty until writeDataToCard sends them and commits. Before each file access,
 * checkPiccAuthentication compares the key number last authenticated with the key the definition
 * assigns, and it re-authenticates through the SAM-backed communication manager when they differ.
 * selectApplication must run before any file access, because file lookups and that check depend on
 * the selected application id.
 */
package com.evlavel.pcsc.modules.pcsc_core.card_optimization.desfire;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.CardException;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.KeyDataDefinitionTools;
import com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters.CardConfig;
import com.evlavel.pcsc.modules.pcsc_core.communication.CommunicationManagerDesFire;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFire;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFireBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.filemanagement.FileManagerProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.MfPlusException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.SecureMessaging;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;
import com.evlavel.pcsc.modules.privatecomm.KeyDataDefinition;
import com.evlavel.pcsc.modules.privatecomm.enums.DesfireFileType;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyType;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireAppDto;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireDataDto;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireFileDto;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.key.DesfireKeyDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.time.StopWatch;

/**
 * State is per card and per session. The cache, the read and dirty lists, and the remembered key
 * all refer to whichever application was selected last, so one instance is meant for one card at a
 * time.
 */
public class DesfireCard
{
    private static Logger LOGGER;
    private final SamManager samManager;
    private final PiccManagerDesFire piccManager;
    private final CommunicationManagerDesFire communicationManager;
    private final KeyDataDefinition dataDefinition;
    /**
     * Maps file id to record number to file bytes. Unstructured files keep their whole content as
     * record 0. Record files keep one array per record number, and each array is the record size
     * long. The arrays are changed in place by writeData and replaced by readData.
     */
    private final Map<Short, Map<Short, byte[]>> fileMap;
    /**
     * Holds the sum of all data item lengths per file id, which readData uses as the length of an
     * unstructured read. Example: a file with one item of 2 values of a 4-byte type and another
     * item of 3 values of a 1-byte type gets 8 + 3 = 11.
     */
    private final Map<Short, Integer> fileLengths;
    /**
     * Each card read appends a new one-entry map instead of updating an existing one, so the same
     * file can appear several times. checkAuthAndFlagFileList scans the whole list, and the shown
     * code never clears it.
     */
    private final ArrayList<Map<Short, Short>> readFlagFileList; //fileId -> record number of data already read from card
    /**
     * Files are kept in the order they were first dirtied. writeDataToCard sends them in this
     * order and empties the list only after every file is written and committed.
     */
    private final ArrayList<Short> dirtyFlagFileList; //fileIds of files changed locally and not yet written to card
    /**
     * Maps fileId to the record numbers to flush, filled by the writes made since the last flush.
     */
    private final Map<Short, ArrayList<Short>> dirtyRecordList;
    /**
     * Compared by checkPiccAuthentication with the key number the definition requires, to decide
     * whether a new authentication is needed. selectApplication and generateCmacOffline set it to
     * null. The catch blocks set it to the enum looked up for -1. A null value also sends
     * authenticatePicc down the first-authentication path.
     */
    private KeyManagerProperties.KeyNumber authenticatedPiccKeyNumber;
    /**
     * authenticatePicc sets this flag and the next one from the last permission used. Both are set
     * for FILE_READWRITE, one each for FILE_READ and FILE_WRITE, and neither for the other
     * permissions.
     */
    private boolean readPermissionEnabled;
    private boolean writePermissionEnabled;
    /**
     * Stays null until selectApplication succeeds. It is the key into the definition's application
     * map for every file type and key lookup.
     */
    private Integer appId;
    /**
     * Set to true by construction, by a new application selection and by the application master
     * key change. While it is true, authenticatePicc uses a first authentication (EV2 first or
     * EV1) instead of EV2 non-first.
     */
    private boolean firstAuth;
    /**
     * Passed to the SAM only when the key in use is marked as diversified. In key changes, a
     * non-null value also turns on diversification of the new key.
     */
    private byte[] diversificationInput;

    /**
     * Selects the key authenticatePicc uses. The four FILE_ values take a key from the file's
     * definition. APP_MASTER and APP_CHANGE take the application's keys. CARD_MASTER, DEFAULT_TDEA
     * and DEFAULT_AES take the card-level keys from the definition.
     */
    public enum KeyPermission
    {
        FILE_READ,
        FILE_WRITE,
        FILE_READWRITE,
        FILE_CHANGE,
        APP_MASTER,
        APP_CHANGE,
        ROLLKEY,
        CARD_MASTER,
        DEFAULT_TDEA,
        DEFAULT_AES
    }

    /**
     * Each constant carries the single status byte it stands for. UNDEFINED uses -1, which is 0xFF
     * as a byte.
     */
    public enum CardBlockStatus
    {
        INACTIVE((byte) 0x00),
        NOT_BLOCKED((byte) 0x01),
        BLOCKED((byte) 0x02),
        UNDEFINED((byte) -1);

        private final byte value;

        private CardBlockStatus(byte value)
        {
            this.value = value;
        }

        public byte getValue()
        {
            return this.value;
        }

        /**
         * Linear search over the constants by byte value. A byte that matches no constant, for
         * example 0x03, returns null rather than UNDEFINED.
         */
        public static CardBlockStatus getEnum(byte value)
        {
            for (CardBlockStatus status : CardBlockStatus.values())
            {
                if (status.value == value)
                {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * Every file command and every file created by this class uses CMAC mode. changeFileSettings
     * also sends this mode rather than its own argument.
     */
    private static final SecureMessaging.CommunicationMode COMMUNICATION_MODE = SecureMessaging.CommunicationMode.CMAC;
    /**
     * Overwritten by every constructor. Transaction MAC writes in writeDataToCard and the record
     * writes in initRecords pass false to the communication manager whatever this holds.
     */
    private boolean isoChaining = true;
    /**
     * Passed by checkPiccAuthentication to authenticatePicc, so every automatic re-authentication
     * uses the EV2 paths.
     */
    private final static boolean EV2_MODE_ENABLED = true;
    private final static boolean ISO_WRAPPING = true;

    /**
     * Creates a DesfireCard
     * @param samManager SAMManager needed for performing DesFire specific commands.
     * @param piccManager PICCManager used for reading chip data
     * @param dataDefinition initialized parsed key data file
     * @param isoChaining true if ISO chaining used, otherwise false for 5-byte framing
     * @throws DesFireException
     * @throws NfcReaderCommunicationException
     */
    public DesfireCard(SamManager samManager,
            PiccManagerDesFire piccManager,
            KeyDataDefinition dataDefinition,
            boolean isoChaining) throws DesFireException, NfcReaderCommunicationException
    {
        this.samManager = samManager;
        this.piccManager = piccManager;
        // All card commands of this class go through this manager. It is built from the same SAM
        // and PICC managers that the getters hand out.
        this.communicationManager = new CommunicationManagerDesFire(samManager, piccManager);
        this.dataDefinition = dataDefinition;
        this.isoChaining = isoChaining;
        this.fileMap = new HashMap<>();
        this.readFlagFileList = new ArrayList<>();
        this.dirtyFlagFileList = new ArrayList<>();
        this.dirtyRecordList = new HashMap<>();
        // The remembered key starts as whatever KeyNumber.getEnum returns for -1. If that differs
        // from a file's key, the first file access authenticates.
        this.authenticatedPiccKeyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) -1);
        this.readPermissionEnabled = false;
        this.writePermissionEnabled = false;
        this.appId = null;
        this.firstAuth = true;

        // In this constructor the UID comes from the PICC manager's current card. It must
        // therefore be called while that card is present.
        setDiversificationInput(piccManager.getCurrentCardUid().getData()); //default diversification input - card UID

        // Sums the item lengths per file id over all data items in the definition. Files with no
        // items get no entry, and readData on such a file would have no read length.
        Map<Short, Integer> lengths = new HashMap<>();
        Iterator it = dataDefinition.getDesfireDatas().entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry pair = (Map.Entry) it.next();
            short fileId = ((com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireDataDto) pair.getValue()).getFileId();
            int oldLen = 0;
            if (lengths.get(fileId) != null)
            {
                oldLen = lengths.get(fileId);
            }
            // Each item adds its count of values times its type size, so items are assumed to lie
            // back to back without gaps for the read length to cover them all.
            lengths.put(fileId, oldLen + ((com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireDataDto) pair.getValue()).getNumberOfDataItems() * ((com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireDataDto) pair.getValue()).getDataType().getSize());
        }
        this.fileLengths = lengths;

        // Only the first entry yielded by the application map's iterator gets pre-sized cache
        // buffers. An empty map makes next() throw NoSuchElementException.
        it = dataDefinition.getDesfireApps().entrySet().iterator();
        Map.Entry appEntry = (Map.Entry) it.next();
        // The first application's files are looked up again by its own application id. The cache
        // is keyed by file id only, without the application.
        Map<Short, com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireFileDto> files = dataDefinition.getDesfireApps().get(((com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireAppDto) appEntry.getValue()).getAppId()).getDesfireFiles();
        for (com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireFileDto desfireFile : files.values())
        {
            Map<Short, byte[]> recordMap = new HashMap();
            // Creates queueRecordSize zero-filled arrays, numbered from 0, each the file size
            // long. For example, a size of 32 and a queue record size of 3 gives records 0, 1 and
            // 2 of 32 bytes. A queue record size of 0 leaves the map empty.
            for (short j = 0; j < desfireFile.getQueueRecordSize(); j++)
            {
                recordMap.put(j, new byte[desfireFile.getSize()]);
            }
            fileMap.put(desfireFile.getFileId(), recordMap);
        }
    }

    /**
     * Creates a DesfireCard
     * @param cardUid UID of a PICC as byte[]
     * @param samManager SAMManager needed for performing DesFire specific commands.
     * @param piccManager PICCManager used for reading chip data
     * @param dataDefinition initialized parsed key data file
     * @param isoChaining true if ISO chaining used, otherwise false for 5-byte framing
     * @throws DesFireException
     * @throws NfcReaderCommunicationException
     */
    public DesfireCard(byte[] cardUid, SamManager samManager,
            PiccManagerDesFire piccManager,
            KeyDataDefinition dataDefinition,
            boolean isoChaining) throws DesFireException, NfcReaderCommunicationException
    {
        // Same setup as the constructor above. The only difference is that the diversification
        // input comes from the caller instead of the PICC manager.
        this.samManager = samManager;
        this.piccManager = piccManager;
        this.communicationManager = new CommunicationManagerDesFire(samManager, piccManager);
        this.dataDefinition = dataDefinition;
        this.isoChaining = isoChaining;
        this.fileMap = new HashMap<>();
        this.readFlagFileList = new ArrayList<>();
        this.dirtyFlagFileList = new ArrayList<>();
        this.dirtyRecordList = new HashMap<>();
        this.authenticatedPiccKeyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) -1);
        this.readPermissionEnabled = false;
        this.writePermissionEnabled = false;
        this.appId = null;
        this.firstAuth = true;

        // The caller's UID becomes the diversification input. A null array here switches off
        // new-key diversification in the key changes and passes no input to the SAM.
        setDiversificationInput(cardUid); //default diversification input - card UID

        Map<Short, Integer> lengths = new HashMap<>();
        Iterator it = dataDefinition.getDesfireDatas().entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry pair = (Map.Entry) it.next();
            short fileId = ((com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireDataDto) pair.getValue()).getFileId();
            int oldLen = 0;
            if (lengths.get(fileId) != null)
            {
                oldLen = lengths.get(fileId);
            }
            lengths.put(fileId, oldLen + ((com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireDataDto) pair.getValue()).getNumberOfDataItems() * ((com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireDataDto) pair.getValue()).getDataType().getSize());
        }
        this.fileLengths = lengths;

        it = dataDefinition.getDesfireApps().entrySet().iterator();
        Map.Entry appEntry = (Map.Entry) it.next();
        Map<Short, com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireFileDto> files = dataDefinition.getDesfireApps().get(((com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireAppDto) appEntry.getValue()).getAppId()).getDesfireFiles();
        for (com.evlavel.pcsc.modules.privatecomm.picc.desfire.data.DesfireFileDto desfireFile : files.values())
        {
            Map<Short, byte[]> recordMap = new HashMap();
            for (short j = 0; j < desfireFile.getQueueRecordSize(); j++)
            {
                recordMap.put(j, new byte[desfireFile.getSize()]);
            }
            fileMap.put(desfireFile.getFileId(), recordMap);
        }
    }

    /**
     * Creates a DesfireCard
     * @param samManager SAMManager needed for performing DesFire specific commands.
     * @param piccManager PICCManager used for reading chip data
     * @param dataDefinitionPath path to parsed key data file
     * @param isoChaining true if ISO chaining used, otherwise false for 5-byte framing
     * @throws DesFireException
     * @throws NfcReaderCommunicationException
     */
    public DesfireCard(SamManager samManager,
            PiccManagerDesFire piccManager,
            String dataDefinitionPath,
            boolean isoChaining) throws DesFireException, NfcReaderCommunicationException
    {
        // Parses the file first, so parse errors propagate before any state is built, then
        // delegates to the constructor that reads the UID from the PICC manager.
        this(samManager, piccManager, KeyDataDefinitionTools.parseDataDefinition(dataDefinitionPath), isoChaining);
    }

    /**
     * Creates a DesfireCard
     * @param cardUid UID of a PICC as byte[]
     * @param samManager SAMManager needed for performing DesFire specific commands.
     * @param piccManager PICCManager used for reading chip data
     * @param dataDefinitionPath path to parsed key data file
     * @param isoChaining true if ISO chaining used, otherwise false for 5-byte framing
     * @throws DesFireException
     * @throws NfcReaderCommunicationException
     */
    public DesfireCard(byte[] cardUid, SamManager samManager,
            PiccManagerDesFire piccManager,
            String dataDefinitionPath,
            boolean isoChaining) throws DesFireException, NfcReaderCommunicationException
    {
        // Same as above, but it delegates to the constructor that takes the UID explicitly.
        this(cardUid, samManager, piccManager, KeyDataDefinitionTools.parseDataDefinition(dataDefinitionPath), isoChaining);
    }

    /**
     * Used for initialization.
     * Creates the application and file structure defined in the data definition, optionally after pre-personalization.
     * For each app: the master, change and roll keys are changed, the remaining keys are added to all key sets.
     * Then all files are created: linear and cyclic record files with empty records, unstructured files with default or configured data.
     * @param prePersonalizeEnabled
     * @param cardConfigurationData
     * @throws DesFireException
     * @throws SamException
     * @throws NfcReaderCommunicationException
     * @throws Exception
     */
    public void initializeCardStructure(boolean prePersonalizeEnabled, CardConfig cardConfigurationData) throws DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        if (prePersonalizeEnabled) //Step 1 - select default card master key and replace it with new key
        {
            prePersonalize();
        }

        // Uses application 0 only to index the definition. The card master key is the only key
        // read, so no application has to be selected in the definition for this step.
        authenticatePicc(0, (short) 0, KeyPermission.CARD_MASTER, true); //Step 2 - authenticate with card master key

        // Applications are processed in the map's iteration order. Each one is created while the
        // card master authentication, or the authentication left by the previous application, is
        // active on the card.
        Iterator applicationIterator = dataDefinition.getDesfireApps().keySet().iterator();
        while (applicationIterator.hasNext()) //Step 3 - iterate application and create applications
        {
            Integer appId;
            appId = (Integer) applicationIterator.next();
            DesfireAppDto app = dataDefinition.getDesfireApps().get(appId);

            // The application id is cut to its first three bytes as produced by
            // ByteHelper.intToBytesLittleEndian. selectApplication builds the same three bytes, so
            // both use one byte order.
            byte[] appID = ByteHelper.subArray(ByteHelper.intToBytesLittleEndian(appId), 0, 3);

            // Key numbers within the key set, converted below to KeyNumber enums. The change key
            // number is used both when creating the application and later for APP_CHANGE
            // authentication.
            short changeKey = app.getChangeKey().getKeyInKeySet();
            short rollKey = app.getRollKey().getKeyInKeySet();

            KeyManagerProperties.NumberOfApplicationKeys numberOfApplicationKeys = KeyManagerProperties.NumberOfApplicationKeys.getEnum(app.getNumberOfApplicationKeys().byteValue());

            // The application is created with AES keys, a 16-byte maximum key size in its key
            // sets, and CMAC mode. The remaining settings are copied from the definition's
            // application properties.
            communicationManager.createApplication(
                    appID,
                    KeyManagerProperties.KeyNumber.getEnum((byte) changeKey),
                    app.getAppProperties().isChangeableAppKeySettings(),
                    app.getAppProperties().isCreateFileByMasterKey(),
                    app.getAppProperties().isGetAccessConfigByMasterKey(),
                    app.getAppProperties().isChangeMasterKey(),
                    KeyManagerProperties.EncryptionType.AES,
                    app.getAppProperties().isIsoFileIdentifiers(),
                    app.getAppProperties().isKeySett3(),
                    numberOfApplicationKeys,
                    app.getAppProperties().isApplicationSpecificCapabilities(),
                    app.getAppProperties().isApplicationSpecificVcKeys(),
                    app.getAppProperties().isApplicationKeySets(),
                    app.getAksVersion().byteValue(),
                    KeyManagerProperties.NumberOfKeySets.getEnum(app.getNumberOfKeySets().byteValue()),
                    KeyManagerProperties.KeySetMaxKeySize.MAX_16_BYTES,
                    KeyManagerProperties.KeyNumber.getEnum((byte) rollKey),
                    ByteHelper.hexStringToByteArray(app.getIsoFileId()),
                    ByteHelper.hexStringToByteArray(app.getIsoDfName()),
                    COMMUNICATION_MODE);

            // Selection resets firstAuth and clears the remembered key, so the next authentication
            // is a first authentication inside the new application.
            selectApplication(appId);

            // Replaces the default AES key 0 with the application master key from the definition.
            // Every following authentication in this application must use the new key.
            initialAppMasterKeyChange(appId, false);

            authenticatePicc(appId, (short) 0, KeyPermission.APP_MASTER, true);

            // Writes the change and roll keys into every key set, plus the master key into the key
            // sets other than the active one. This runs under the new master key authentication.
            initialCardKeys(appId);

            // The remaining keys are added while authenticated with the application's change key.
            authenticatePicc(appId, (short) 0, KeyPermission.APP_CHANGE, true);

            addKeys2KeySets(appId); //Add the remaining keys to all key sets

            // Re-authenticates with the master key so that createFiles starts under it.
            // createFiles calls checkPiccAuthentication before each file anyway.
            authenticatePicc(appId, (short) 0, KeyPermission.APP_MASTER, true);

            // Creates every file of this application, fills it and commits once at the end.
            createFiles(appId, cardConfigurationData);
        }
    }

    /**
     * Selects or changes application by id
     * @param applicationId application id for selection
     * @throws DesFireException
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public void selectApplication(int applicationId) throws DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        try
        {
            // The Integer field is unboxed for the comparison, so selecting the current
            // application again sends nothing and keeps the existing authentication state.
            if (this.appId == null || this.appId != applicationId)
            {
                // Uses the same three-byte form as initializeCardStructure. This must match the id
                // given to createApplication.
                byte[] appId = ByteHelper.subArray(ByteHelper.intToBytesLittleEndian(applicationId), 0, 3);
                communicationManager.selectApplication(appId);
                this.appId = applicationId;
                // A fresh selection ends any earlier authentication on the card. Clearing the
                // remembered key forces the next file access to authenticate again.
                this.firstAuth = true;
                authenticatedPiccKeyNumber = null;
                LOGGER.debug("Application selected :" + applicationId);
            }
        } catch (Exception e)
        {
            // On failure the remembered key is overwritten, and appId keeps its old value.
            authenticatedPiccKeyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) -1);
            throw e;
        }
    }

    /**
     * Sets the diversification input used for diversified PICC keys.
     * @param diversificationInput
     */
    public void setDiversificationInput(byte[] diversificationInput)
    {
        this.diversificationInput = diversificationInput;
    }

    /**
     * Writes data to card
     * @param code data code as defined with the program KeyDataDefinitionGenerator
     * @param data data as byte[]
     * @param readWriteKeyUsed if RO and RW key are different and RW key is used, this param must be true
     * @throws CardException
     * @throws DesFireException
     * @throws SamException
     * @throws NfcReaderCommunicationException
     * @throws Exception
     */
    public void writeData(String code, byte[] data, boolean readWriteKeyUsed) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        // The write only touches the cache. Nothing reaches the card until writeDataToCard is
        // called.
        try
        {
            StopWatch stopWatchOverlap = new StopWatch();
            stopWatchOverlap.start();
            short fileId = getFileId(code);
            // Authenticates on the card with the file's write key, or with its read-write key,
            // even though no card command is sent here. This way the key later used for flushing
            // already matches.
            checkPiccAuthentication(fileId, readWriteKeyUsed ? KeyPermission.FILE_READWRITE : KeyPermission.FILE_WRITE);

            StopWatch stopWatch = new StopWatch();
            stopWatch.start();

            // The item's byte offset inside the file. It is used together with the item length
            // from the definition.
            short offset = dataDefinition.getDesfireDatas().get(code).getLocationInFile();

            // Shorter data is allowed and overwrites only the start of the item. Example: with a
            // type size of 4 and 2 values, 8 bytes are allowed, a 9-byte array is rejected, and a
            // 3-byte array leaves the last 5 bytes of the item unchanged.
            if (data.length > dataDefinition.getDesfireDatas().get(code).getDataType().getSize() * dataDefinition.getDesfireDatas().get(code).getNumberOfDataItems())
            {
                throw new IllegalArgumentException("Not enough space.");
            }

            // Record 0 holds an unstructured file's content. The array is changed in place, so a
            // cached read of this file sees the new bytes at once.
            byte[] fileData = fileMap.get(fileId).get((short) 0);

            StopWatch stopWatch1 = new StopWatch();
            stopWatch1.start();
            System.arraycopy(data, 0, fileData, offset, data.length);
            stopWatch1.stop();

            // Only the first write marks the file dirty, with record 0. A file already in the
            // dirty list keeps its existing record list unchanged.
            if (!dirtyFlagFileList.contains(fileId))
            {
                dirtyFlagFileList.add(fileId);
                ArrayList dirtyRecords = new ArrayList();
                dirtyRecords.add((short) 0); //0 for record number in unstructured file
                dirtyRecordList.put(fileId, dirtyRecords);
            }

            stopWatch.stop();
            stopWatchOverlap.stop();
        } catch (Exception e)
        {
            // Any failure, including the size check, makes the next card access authenticate
            // again.
            authenticatedPiccKeyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) -1);
            throw e;
        }
    }

    /**
     * Writes data to cyclic or linear record file
     * @param code data code as defined with the program KeyDataDefinitionGenerator
     * @param recordNumber record number to write to
     * @param data data as byte[]
     * @param readWriteKeyUsed if RO and RW key are different and RW key is used, this param must be true
     * @throws CardException
     * @throws DesFireException
     * @throws SamException
     * @throws NfcReaderCommunicationException
     * @throws Exception
     */
    public void writeData(String code, short recordNumber, byte[] data, boolean readWriteKeyUsed) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        try
        {
            StopWatch stopWatchOverlap = new StopWatch();
            stopWatchOverlap.start();

            short fileId = getFileId(code);
            checkPiccAuthentication(fileId, readWriteKeyUsed ? KeyPermission.FILE_READWRITE : KeyPermission.FILE_WRITE);

            StopWatch stopWatch = new StopWatch();
            stopWatch.start();

            short offset = dataDefinition.getDesfireDatas().get(code).getLocationInFile();

            if (data.length > dataDefinition.getDesfireDatas().get(code).getDataType().getSize() * dataDefinition.getDesfireDatas().get(code).getNumberOfDataItems())
            {
                throw new IllegalArgumentException("Not enough space.");
            }

            // The record must already exist in the cache. The constructor pre-sizes records 0 to
            // queueRecordSize - 1 for the first application, and readData adds the records it
            // reads. Otherwise the lookup gives null and arraycopy throws.
            byte[] fileData = fileMap.get(fileId).get(recordNumber);

            StopWatch stopWatch1 = new StopWatch();
            stopWatch1.start();
            System.arraycopy(data, 0, fileData, offset, data.length);
            stopWatch1.stop();

            // The file is registered with every record number written since the last flush.
            if (!dirtyFlagFileList.contains(fileId))
            {
                dirtyFlagFileList.add(fileId);
                ArrayList dirtyRecords = new ArrayList();
                dirtyRecords.add(recordNumber);
                dirtyRecordList.put(fileId, dirtyRecords);
            } else if (!dirtyRecordList.get(fileId).contains(recordNumber))
            {
                // Each record number is listed once per flush. Example: writes to records 2, 0 and
                // 2 leave the list [2, 0], and writeDataToCard sends them in that order.
                dirtyRecordList.get(fileId).add(recordNumber);
            }

            stopWatch.stop();
            stopWatchOverlap.stop();
        } catch (Exception e)
        {
            authenticatedPiccKeyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) -1);
            throw e;
        }
    }

    /**
     * Read data by fileId (or data code)
     * @param code data code as defined with the program KeyDataDefinitionGenerator
     * @param readWriteKeyUsed if RO and RW key are different and RW key is used, this param must be true
     * @return data as byte[]
     * @throws CardException
     * @throws DesFireException
     * @throws SamException
     * @throws NfcReaderCommunicationException
     * @throws Exception
     */
    public byte[] readData(String code, boolean readWriteKeyUsed) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        try
        {
            StopWatch stopWatchOverlap = new StopWatch();
            stopWatchOverlap.start();
            short fileId = getFileId(code);

            byte[] data;

            StopWatch stopWatch = new StopWatch();
            stopWatch.start();

            // Always authenticates first, with the read key or the read-write key, even when the
            // answer then comes from the cache.
            boolean isInReadFlagList = checkAuthAndFlagFileList(code, null, readWriteKeyUsed);

            // Reads from the card only when no entry for this file is in the read list and no
            // local write to record 0 is pending. Afterwards the item is cut from the cached
            // buffer.
            if ((readFlagFileList.isEmpty() || !isInReadFlagList) && !(dirtyFlagFileList.contains(fileId) && dirtyRecordList.get(fileId).contains((short) 0)))
            {

                // The file type comes from the definition of the selected application. Record
                // files read one record, starting at record 0 (00 00 00) with a count of 1 (01 00
                // 00). Unstructured files read from offset 0 for the summed item length in
                // fileLengths, not for the file size.
                if (dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getFileType() == DesfireFileType.CYCLIC_RECORD || dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getFileType() == DesfireFileType.LINEAR_RECORD)
                {
                    //Read cyclic or linear record file
                    data = communicationManager.readRecords(COMMUNICATION_MODE, isoChaining, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, shortTo3ByteArray((short) 0), shortTo3ByteArray((short) 1));
                } else
                {
                    //Read unstructured file
                    data = communicationManager.readDataDesFire(COMMUNICATION_MODE, isoChaining, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, shortTo3ByteArray((short) 0), shortTo3ByteArray(fileLengths.get(fileId).shortValue()));
                }

                // Stores the data read as record 0 of the file's buffer map, keeping other cached
                // records.
                Map<Short, byte[]> recordMap = fileMap.containsKey(fileId) ? fileMap.get(fileId) : new HashMap<Short, byte[]>();
                // The data read replaces only record 0. For record files that is the record at
                // index 0 as returned by the card. Other cached records stay as they were.
                recordMap.put((short) 0, data);
                fileMap.put(fileId, recordMap);
                // Marks record 0 of this file as read, so the next readData of any item in the
                // same file is served from the cache.
                Map<Short, Short> readFlagListFile = new HashMap<>();
                readFlagListFile.put(fileId, (short) 0); //0 for record number in unstructured file
                readFlagFileList.add(readFlagListFile);
            }
            // When a pending local write to record 0 exists, no card read happens, and the result
            // is the local buffer: the constructor's zero-filled bytes plus whatever was written.
            stopWatchOverlap.stop();
            LOGGER.debug("Elapsed time for entire file({}) with checkPiccAuthentication: {}ms, | {}ns", fileId, stopWatchOverlap.getTime(), stopWatchOverlap.getNanoTime());
            // Cuts the item out of the cached file. Example: location 4, type size 2 and 3 values
            // return bytes 4 to 9 of record 0.
            return ByteHelper.subArray(fileMap.get(fileId).get((short) 0), dataDefinition.getDesfireDatas().get(code).getLocationInFile(), dataDefinition.getDesfireDatas().get(code).getDataType().getSize() * dataDefinition.getDesfireDatas().get(code).getNumberOfDataItems());
        } catch (Exception e)
        {
            authenticatedPiccKeyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) -1);
            throw e;
        }
    }

    /**
     * Reads data from cyclic or linear record file
     * @param code data code as defined with the program KeyDataDefinitionGenerator
     * @param startRecord file record from which to read
     * @param readWriteKeyUsed if RO and RW key are different and RW key is used, this param must be true
     * @return data as byte[]
     * @throws CardException
     * @throws DesFireException
     * @throws SamException
     * @throws NfcReaderCommunicationException
     * @throws Exception
     */
    public byte[] readData(String code, short startRecord, boolean readWriteKeyUsed) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        try
        {
            StopWatch stopWatchOverlap = new StopWatch();
            stopWatchOverlap.start();
            short fileId = getFileId(code);
            byte[] data;

            boolean isInReadFlagList = checkAuthAndFlagFileList(code, startRecord, readWriteKeyUsed);

            // Each record is cached on its own, so a record number not yet read causes a card
            // read, unless a local write to that record is pending.
            if ((readFlagFileList.isEmpty() || !isInReadFlagList) && !(dirtyFlagFileList.contains(fileId) && dirtyRecordList.get(fileId).contains(startRecord)))
            {
                // Only cyclic and linear record files are supported here. The read fetches one
                // record at startRecord, converted to three bytes. For example, record 5 becomes
                // 05 00 00.
                if (dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getFileType() == DesfireFileType.CYCLIC_RECORD || dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getFileType() == DesfireFileType.LINEAR_RECORD)
                {
                    //Read cyclic or linear record file
                    data = communicationManager.readRecords(COMMUNICATION_MODE, isoChaining, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, shortTo3ByteArray(startRecord), shortTo3ByteArray((short) 1));
                } else
                {
                    throw new CardException(CardException.ErrorCode.NOT_SUPPORTED);
                }

                // Relies on the file already having a record map in fileMap. The constructor
                // creates one only for the first application's files.
                Map<Short, byte[]> recordDataMap = fileMap.get(fileId);
                recordDataMap.put(startRecord, data);

                fileMap.put(fileId, recordDataMap);
                Map<Short, Short> recordIndexMap = new HashMap<>();
                // The read list records the exact record number, so reading another record of the
                // same file goes to the card again.
                recordIndexMap.put(fileId, startRecord);

                readFlagFileList.add(recordIndexMap);
            }

            stopWatchOverlap.stop();
            LOGGER.debug("Elapsed time for entire file({}) with checkPiccAuthentication: {}ms, | {}ns", fileId, stopWatchOverlap.getTime(), stopWatchOverlap.getNanoTime());
            // Same slicing as the unstructured read, but taken from the requested record's buffer.
            return ByteHelper.subArray(fileMap.get(fileId).get(startRecord), dataDefinition.getDesfireDatas().get(code).getLocationInFile(), dataDefinition.getDesfireDatas().get(code).getDataType().getSize() * dataDefinition.getDesfireDatas().get(code).getNumberOfDataItems());
        } catch (Exception e)
        {
            authenticatedPiccKeyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) -1);
            throw e;
        }
    }

    /**
     * Checks authentication for local read data (data already input in property variables readFlagFileList)
     * @param code data code as defined with the program KeyDataDefinitionGenerator
     * @param startRecord file record from which to read
     * @param readWriteKeyUsed if RO and RW key are different and RW key is used, this param must be true
     * @return true if data previously received from card saved in map, otherwise false.
     * @throws CardException
     * @throws DesFireException
     * @throws SamException
     * @throws NfcReaderCommunicationException
     * @throws Exception
     */
    private boolean checkAuthAndFlagFileList(String code, Short startRecord, boolean readWriteKeyUsed) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        // Returns whether an earlier card read of the file and record is already in the read list.
        // It authenticates on the way, so callers don't need a separate authentication step.
        StopWatch stopWatchOverlap = new StopWatch();
        stopWatchOverlap.start();
        short fileId = getFileId(code);

        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        // Authenticates with the read-write key when the caller says so, otherwise with the read
        // key. Example: if the file's write key and read key are both number 2, a read after a
        // write doesn't authenticate again.
        checkPiccAuthentication(fileId, readWriteKeyUsed ? KeyPermission.FILE_READWRITE : KeyPermission.FILE_READ);
        stopWatch.stop();
        LOGGER.debug("Check authentication time: {}ms", stopWatch.getTime());
        boolean isInReadFlagList = false;
        if (!readFlagFileList.isEmpty())
        {
            for (int i = 0; i < readFlagFileList.size(); i++)
            {
                // With a null record, only an entry for record 0 counts. With a record number,
                // only an entry for exactly that record counts.
                if (startRecord == null)
                {
                    // The stored Short is unboxed and compared with 0. An entry for the same file
                    // but another record number doesn't count here.
                    if (readFlagFileList.get(i).get(fileId) != null && readFlagFileList.get(i).get(fileId) == 0)
                    {
                        isInReadFlagList = true;
                        break;
                    }
                } else if (readFlagFileList.get(i).get(fileId) != null && readFlagFileList.get(i).get(fileId).equals(startRecord))
                {
                    // Both values are Short, so equals compares the numbers. For example, an entry
                    // for record 3 satisfies a request for record 3 only.
                    isInReadFlagList = true;
                    break;
                }
            }
        }
        return isInReadFlagList;
    }

    /**
     * Writes data directly to card without using the internal map and temporary caching of data.
     * Note: Executes commit transaction if commit enabled and file type is backup/CyclicRec/Linear
     * @param fileId fileId
     * @param code data code as defined with the program KeyDataDefinitionGenerator
     * @param data data as byte[]
     * @param commitEnabled
     * @throws CardException
     * @throws DesFireException
     * @throws SamException
     * @throws NfcReaderCommunicationException
     * @throws Exception
     */
    public void writeDataDirectToCard(short fileId, String code, byte[] data, boolean commitEnabled) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        try
        {
            // Always uses the read-write key, whatever the caller wants to do.
            checkPiccAuthentication(fileId, KeyPermission.FILE_READWRITE);

            // The item's location becomes the 3-byte offset. Example: location 300 gives 2C 01 00.
            byte[] offset = shortTo3ByteArray(dataDefinition.getDesfireDatas().get(code).getLocationInFile());
            byte[] length = shortTo3ByteArray((short) (dataDefinition.getDesfireDatas().get(code).getNumberOfDataItems() * dataDefinition.getDesfireDatas().get(code).getDataType().getSize()));

            // The length sent to the card is the full item length from the definition, whatever
            // data.length is, and the check only rejects data that is too long.
            if (data.length > dataDefinition.getDesfireDatas().get(code).getDataType().getSize() * dataDefinition.getDesfireDatas().get(code).getNumberOfDataItems())
            {
                throw new IllegalArgumentException("Not enough space.");
            }

            // Record files get the item's offset and length inside a record, written with
            // writeRecord. Other files use the plain data write.
            if (dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getFileType() == DesfireFileType.CYCLIC_RECORD || dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getFileType() == DesfireFileType.LINEAR_RECORD)
            {
                //Write cyclic or linear record file
                communicationManager.writeRecord(COMMUNICATION_MODE, isoChaining, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, offset, length, data);
            } else
            {
                //Write unstructured file
                communicationManager.writeDataDesFire(COMMUNICATION_MODE, isoChaining, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, offset, length, data);
            }
            // The commit is only sent when the caller asks for it and the file is a backup, cyclic
            // or linear file. Standard file writes never commit here. The cache and the read list
            // aren't touched, so a cached copy of this file keeps its old bytes.
            if (commitEnabled && (dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getFileType() == DesfireFileType.BACKUP || dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getFileType() == DesfireFileType.CYCLIC_RECORD || dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getFileType() == DesfireFileType.LINEAR_RECORD))
            {
                communicationManager.commitTransaction(false);
            }
        } catch (Exception e)
        {
            authenticatedPiccKeyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) -1);
            throw e;
        }
    }

    /**
     * Reads data directly from card without using the internal map.
     * @param fileId fileId
     * @param code data code as defined with the program KeyDataDefinitionGenerator
     * @return byte[] data read
     * @throws CardException
     * @throws DesFireException
     * @throws SamException
     * @throws NfcReaderCommunicationException
     * @throws Exception
     */
    public byte[] readDataDirectFromCard(short fileId, String code) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        try
        {
            // Uses the file's read key, and the unstructured data read for every file type.
            // Neither the cache nor the read list is consulted or updated.
            checkPiccAuthentication(fileId, KeyPermission.FILE_READ);

            short offset = dataDefinition.getDesfireDatas().get(code).getLocationInFile();
            short length = (short) (dataDefinition.getDesfireDatas().get(code).getDataType().getSize() * dataDefinition.getDesfireDatas().get(code).getNumberOfDataItems());

            // Reads exactly the item's bytes. Example: location 16, type size 4 and 2 values give
            // offset 10 00 00 and length 08 00 00.
            return communicationManager.readDataDesFire(COMMUNICATION_MODE, isoChaining, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, shortTo3ByteArray(offset), shortTo3ByteArray(length));
        } catch (Exception e)
        {
            authenticatedPiccKeyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) -1);
            throw e;
        }
    }

    /**
     * Writes the dirty data from map (fileMap) to card.
     * Note: A commit is performed at the end if a backup, record or transaction MAC file was written.
     * @param readWriteKeyUsed true if RW key used, otherwise false.
     * @param updateLinearRecords if true, existing records are updated, otherwise new records are written.
     * @throws CardException
     * @throws DesFireException
     * @throws SamException
     * @throws NfcReaderCommunicationException
     * @throws Exception
     */
    public void writeDataToCard(boolean readWriteKeyUsed, boolean updateLinearRecords) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        try
        {

            StopWatch stopWatch = new StopWatch();
            stopWatch.start();

            boolean commitNeeded = false;
            // Files are sent in the order they were first dirtied. Each file is authenticated with
            // its own write or read-write key, which costs a card exchange only when the key
            // number changes.
            for (int i = 0; i < dirtyFlagFileList.size(); i++)
            {
                checkPiccAuthentication(dirtyFlagFileList.get(i), readWriteKeyUsed ? KeyPermission.FILE_READWRITE : KeyPermission.FILE_WRITE);
                // The file type comes from the selected application's definition, so the dirty
                // files must belong to the application selected when they were written.
                switch (dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(dirtyFlagFileList.get(i)).getFileType())
                {
                    case CYCLIC_RECORD:
                        //Write cyclic record file
                        short fileId = dirtyFlagFileList.get(i);
                        // The updateLinearRecords flag controls cyclic files as well as linear
                        // ones.
                        ArrayList dirtyRecords = dirtyRecordList.get(fileId);

                        for (int j = 0; j < dirtyRecords.size(); j++)
                        {
                            short dirtyRecordPointer = dirtyRecordList.get(fileId).get(j);

                            if (updateLinearRecords)
                            {
                                //Update existing record
                                byte[] recordNumber = shortTo3ByteArray(dirtyRecordList.get(fileId).get(j));

                                // An update names the record number, writes from offset 0 and
                                // sends the full record size from the definition, taken from that
                                // record's cached buffer.
                                communicationManager.updateRecord(COMMUNICATION_MODE, isoChaining, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, recordNumber, shortTo3ByteArray((short) 0), shortTo3ByteArray((short) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(dirtyFlagFileList.get(i)).getSize()), fileMap.get(fileId).get(dirtyRecordPointer));
                            } else
                            {
                                //Write new record
                                communicationManager.writeRecord(COMMUNICATION_MODE, isoChaining, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, shortTo3ByteArray((short) 0), shortTo3ByteArray((short) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(dirtyFlagFileList.get(i)).getSize()), fileMap.get(fileId).get(dirtyRecordPointer));
                            }
                            // Any record file write sets the flag, so one commit is sent after the
                            // loop.
                            commitNeeded = true;
                        }
                        break;
                    case LINEAR_RECORD:
                        //Write linear record file
                        fileId = dirtyFlagFileList.get(i);
                        // Same handling as the cyclic case. In the new-record branch, writeRecord
                        // gets no record number, only offset 0 and the full record size.
                        dirtyRecords = dirtyRecordList.get(fileId);

                        for (int j = 0; j < dirtyRecords.size(); j++)
                        {
                            short dirtyRecordInd = (short) dirtyRecords.get(j);
                            short dirtyRecordPointer = dirtyRecordInd;

                            if (updateLinearRecords)
                            {
                                //Update existing record
                                byte[] recordNumber = shortTo3ByteArray(dirtyRecordInd);

                                communicationManager.updateRecord(COMMUNICATION_MODE, isoChaining, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, recordNumber, shortTo3ByteArray((short) 0), shortTo3ByteArray((short) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(dirtyFlagFileList.get(i)).getSize()), fileMap.get(fileId).get(dirtyRecordPointer));
                            } else
                            {
                                //Write new record
                                communicationManager.writeRecord(COMMUNICATION_MODE, isoChaining, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, shortTo3ByteArray((short) 0), shortTo3ByteArray((short) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(dirtyFlagFileList.get(i)).getSize()), fileMap.get(fileId).get(dirtyRecordPointer));
                            }

                            commitNeeded = true;
                        }
                        break;
                    case BACKUP:
                        //Write unstructured file + commit
                        fileId = dirtyFlagFileList.get(i);

                        // Backup files send the whole file size from the buffer of the first dirty
                        // record, which is record 0 for unstructured files, and require the commit
                        // below.
                        communicationManager.writeDataDesFire(COMMUNICATION_MODE, isoChaining, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, shortTo3ByteArray((short) 0), shortTo3ByteArray((short) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getSize()), fileMap.get(fileId).get(dirtyRecordList.get(fileId).get(0)));

                        commitNeeded = true;
                        break;

                    case STANDARD:
                        //Write unstructured file (without commit)
                        fileId = dirtyFlagFileList.get(i);
                        // Standard files are written whole as well, but they don't set the commit
                        // flag.
                        communicationManager.writeDataDesFire(COMMUNICATION_MODE, isoChaining, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, shortTo3ByteArray((short) 0), shortTo3ByteArray((short) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getSize()), fileMap.get(fileId).get(dirtyRecordList.get(fileId).get(0)));
                        break;

                    case TRANSACTION_MAC:
                        //Write unstructured file + commit
                        fileId = dirtyFlagFileList.get(i);
                        // Transaction MAC files are written without ISO chaining, whatever
                        // isoChaining holds, and they set the commit flag.
                        communicationManager.writeDataDesFire(COMMUNICATION_MODE, false, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, shortTo3ByteArray((short) 0), shortTo3ByteArray((short) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getSize()), fileMap.get(fileId).get(dirtyRecordList.get(fileId).get(0)));
                        commitNeeded = true;
                        break;

                    default:
                        // Any other file type aborts the flush. The dirty lists then keep all
                        // their entries, including files already sent.
                        throw new CardException(CardException.ErrorCode.WRONG_FILE_TYPE);
                }
            }

            // One commit covers every backup, record and transaction MAC write in this flush.
            if (commitNeeded)
            {
                communicationManager.commitTransaction(false);
            }

            // The lists are cleared only after all writes and the commit succeeded. After a
            // failure, the next call sends every dirty file again. The read list stays, so cached
            // reads keep returning the data just written.
            dirtyFlagFileList.clear();
            dirtyRecordList.clear();

            stopWatch.stop();
            LOGGER.debug("WriteDataToCard elapsed time: " + stopWatch.getTime());

        } catch (Exception e)
        {
            authenticatedPiccKeyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) -1);
            throw e;
        }
    }

    /**
     * Writes file data to card.
     * @param fileId fileId
     * @param data data as byte[]
     * @throws CardException
     * @throws DesFireException
     * @throws SamException
     * @throws NfcReaderCommunicationException
     * @throws Exception
     */
    public void writeFileToCard(short fileId, byte[] data) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        try
        {
            // Uses the file's write key. The length sent is the file size from the definition, not
            // data.length, and the cache isn't updated.
            checkPiccAuthentication(fileId, KeyPermission.FILE_WRITE);
            byte[] offset = shortTo3ByteArray((short) 0);
            byte[] length = shortTo3ByteArray((short) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getSize());

            communicationManager.writeDataDesFire(COMMUNICATION_MODE, isoChaining, true, FileManagerProperties.FileNumber.getEnum((byte) fileId), false, offset, length, data);
        } catch (Exception e)
        {
            authenticatedPiccKeyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) -1);
            throw e;
        }
    }

    /**
     * Finds the SAM key entry that holds a PICC key. AV3 looks in the PICC key table and AV2 in
     * the offline-crypto table, both indexed by the definition's SAM key id. Any other SAM version
     * throws.
     */
    private byte getPiccKeyNumberOnSam(int keyIdOnSam) throws CardException
    {
        switch (samManager.getSamVersion())
        {
            case AV3:
                String keyLocation = dataDefinition.getSamAV3Keys().get(SamKeyType.PICC).get(keyIdOnSam).getKeyLocation();
                // Hex strings of odd length get a leading zero. For example, "A" becomes "0A", so
                // the hex conversion gets whole bytes.
                keyLocation = keyLocation.length() % 2 == 0 ? keyLocation : "0" + keyLocation;
                byte[] location = ByteHelper.hexStringToByteArray(keyLocation);
                // A single byte gets 0x00 prepended so that two bytes can be passed to
                // bytesToShort. The cast to byte then keeps only the low eight bits of that short.
                location = location.length == 1 ? ByteHelper.concat(new byte[]
                {
                    0x00
                }, location) : location;
                return (byte) ByteHelper.bytesToShort(location, 0);
            case AV2:
                // The AV2 path doesn't pad odd-length strings before the hex conversion, unlike
                // the AV3 path.
                location = ByteHelper.hexStringToByteArray(dataDefinition.getSamAV2Keys().get(SamKeyType.OFFLINE_CRYPTO).get(keyIdOnSam).getKeyLocation());
                location = location.length == 1 ? ByteHelper.concat(new byte[]
                {
                    0x00
                }, location) : location;
                return (byte) ByteHelper.bytesToShort(location, 0);
            default:
                throw new CardException("Only SAM AV3 and SAM AV2 are supported.");
        }
    }

    /**
     * Reads the diversification flag from the same SAM key table and entry that
     * getPiccKeyNumberOnSam uses for that key id.
     */
    private boolean isPiccDiversified(int keyIdOnSam) throws CardException
    {
        switch (samManager.getSamVersion())
        {
            case AV3:
                return dataDefinition.getSamAV3Keys().get(SamKeyType.PICC).get(keyIdOnSam).getKeyProperties().isDiversification();
            case AV2:
                return dataDefinition.getSamAV2Keys().get(SamKeyType.OFFLINE_CRYPTO).get(keyIdOnSam).getKeyProperties().isDiversification();
            default:
                throw new CardException("Only SAM AV3 and SAM AV2 are supported.");
        }
    }

    /**
     * Authenticates MIFARE DESFire PICC (card)
     * @param appId application id
     * @param fileId file id
     * @param keyPermissionType enum key permission type
     * @param ev2Enabled false for EV1 Legacy authentication.
     * @throws CardException
     * @throws DesFireException
     * @throws MfPlusException
     * @throws SamException
     * @throws NfcReaderCommunicationException
     * @throws Exception
     */
    public void authenticatePicc(int appId, short fileId, KeyPermission keyPermissionType, boolean ev2Enabled) throws CardException, DesFireException, MfPlusException, SamException, NfcReaderCommunicationException, Exception
    {
        // Key 0 is the default key number on the card. The appId argument only indexes the
        // definition and doesn't select anything on the card.
        KeyManagerProperties.KeyNumber piccKeyNumberOnPicc = KeyManagerProperties.KeyNumber.KEY_0_OR_MASTER;
        byte piccKeyNumberOnSam;
        byte piccKeyVersionOnSam;
        boolean tdeaKeySelected = keyPermissionType == KeyPermission.DEFAULT_TDEA;
        boolean diversificationEnabled = false;

        switch (keyPermissionType)
        {
            case FILE_READ:
                int readKeyIdOnSam = dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getReadKey().getSamKeyId();
                piccKeyNumberOnPicc = KeyManagerProperties.KeyNumber.getEnum((byte) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getReadKey().getKeyInKeySet());

                piccKeyNumberOnSam = getPiccKeyNumberOnSam(readKeyIdOnSam); //file read key number as defined in keyDataDefinitionGenerator
                // The key version is the application's active key set version cut to its low byte.
                // For example, a version of 257 gives 1.
                piccKeyVersionOnSam = (byte) (dataDefinition.getDesfireApps().get(appId).getAksVersion().intValue() & 0xFF); //key set version on SAM
                diversificationEnabled = isPiccDiversified(readKeyIdOnSam);
                this.readPermissionEnabled = true;
                this.writePermissionEnabled = false;
                break;
            case FILE_WRITE:
                int writeKeyIdOnSam = dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getWriteKey().getSamKeyId();
                piccKeyNumberOnPicc = KeyManagerProperties.KeyNumber.getEnum((byte) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getWriteKey().getKeyInKeySet());
                piccKeyNumberOnSam = getPiccKeyNumberOnSam(writeKeyIdOnSam); //file write key number as defined in keyDataDefinitionGenerator
                piccKeyVersionOnSam = (byte) (dataDefinition.getDesfireApps().get(appId).getAksVersion().intValue() & 0xFF); //key set version on SAM
                diversificationEnabled = isPiccDiversified(writeKeyIdOnSam);
                this.writePermissionEnabled = true;
                this.readPermissionEnabled = false;
                break;
            case FILE_READWRITE:
                int readWriteKeyIdOnSam = dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getReadWriteKey().getSamKeyId();
                piccKeyNumberOnPicc = KeyManagerProperties.KeyNumber.getEnum((byte) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getReadWriteKey().getKeyInKeySet());
                piccKeyNumberOnSam = getPiccKeyNumberOnSam(readWriteKeyIdOnSam); //file read/write key number as defined in keyDataDefinitionGenerator
                piccKeyVersionOnSam = (byte) (dataDefinition.getDesfireApps().get(appId).getAksVersion().intValue() & 0xFF); //key set version on SAM
                diversificationEnabled = isPiccDiversified(readWriteKeyIdOnSam);
                this.readPermissionEnabled = true;
                this.writePermissionEnabled = true;
                break;
            case FILE_CHANGE:
                int changeKeyIdOnSam = dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getChangeKey().getSamKeyId();
                piccKeyNumberOnPicc = KeyManagerProperties.KeyNumber.getEnum((byte) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getChangeKey().getKeyInKeySet());
                piccKeyNumberOnSam = getPiccKeyNumberOnSam(changeKeyIdOnSam); //file change key number as defined in keyDataDefinitionGenerator
                piccKeyVersionOnSam = (byte) (dataDefinition.getDesfireApps().get(appId).getAksVersion().intValue() & 0xFF); //key set version on SAM
                diversificationEnabled = isPiccDiversified(changeKeyIdOnSam);
                this.readPermissionEnabled = false;
                this.writePermissionEnabled = false;
                break;
            case ROLLKEY:
                // ROLLKEY has no authentication path and always throws.
                throw new UnsupportedOperationException("Not supported yet.");
            case CARD_MASTER:
                int cardMasterKeyIdOnSam = dataDefinition.getDesfireCardMasterKey().getSamKeyId();
                piccKeyNumberOnPicc = KeyManagerProperties.KeyNumber.KEY_0_OR_MASTER;
                piccKeyNumberOnSam = getPiccKeyNumberOnSam(cardMasterKeyIdOnSam);
                // Card-level keys use version 0. DEFAULT_AES and the application keys use the
                // application's active key set version.
                piccKeyVersionOnSam = 0;
                diversificationEnabled = isPiccDiversified(cardMasterKeyIdOnSam);
                this.readPermissionEnabled = false;
                this.writePermissionEnabled = false;
                break;
            case DEFAULT_TDEA:
                int defaultTdeaKeyIdOnSam = dataDefinition.getDesfireDefaultTdeaCardMasterKey().getSamKeyId();
                piccKeyNumberOnPicc = KeyManagerProperties.KeyNumber.KEY_0_OR_MASTER;
                piccKeyNumberOnSam = getPiccKeyNumberOnSam(defaultTdeaKeyIdOnSam);
                piccKeyVersionOnSam = 0;
                diversificationEnabled = isPiccDiversified(defaultTdeaKeyIdOnSam);
                this.readPermissionEnabled = false;
                this.writePermissionEnabled = false;
                break;
            case DEFAULT_AES:
                int defaultAppMasterKeyIdOnSam = dataDefinition.getDesfireDefaultAesCardKey().getSamKeyId();
                piccKeyNumberOnPicc = KeyManagerProperties.KeyNumber.KEY_0_OR_MASTER;
                piccKeyNumberOnSam = getPiccKeyNumberOnSam(defaultAppMasterKeyIdOnSam);
                piccKeyVersionOnSam = (byte) (dataDefinition.getDesfireApps().get(appId).getAksVersion().intValue() & 0xFF); //key set version on SAM
                diversificationEnabled = isPiccDiversified(defaultAppMasterKeyIdOnSam);
                this.readPermissionEnabled = false;
                this.writePermissionEnabled = false;
                break;
            case APP_MASTER:
                int appMasterKeyIdOnSam = dataDefinition.getDesfireApps().get(appId).getAppMasterKey().getSamKeyId();
                piccKeyNumberOnPicc = KeyManagerProperties.KeyNumber.KEY_0_OR_MASTER;
                piccKeyNumberOnSam = getPiccKeyNumberOnSam(appMasterKeyIdOnSam);
                piccKeyVersionOnSam = (byte) (dataDefinition.getDesfireApps().get(appId).getAksVersion().intValue() & 0xFF); //key set version on SAM
                diversificationEnabled = isPiccDiversified(appMasterKeyIdOnSam);
                this.readPermissionEnabled = false;
                this.writePermissionEnabled = false;
                break;
            case APP_CHANGE:
                int appChangeKeyIdOnSam = dataDefinition.getDesfireApps().get(appId).getChangeKey().getSamKeyId();
                piccKeyNumberOnPicc = KeyManagerProperties.KeyNumber.getEnum((byte) dataDefinition.getDesfireApps().get(appId).getChangeKey().getKeyInKeySet());
                piccKeyNumberOnSam = getPiccKeyNumberOnSam(appChangeKeyIdOnSam);
                piccKeyVersionOnSam = (byte) (dataDefinition.getDesfireApps().get(appId).getAksVersion().intValue() & 0xFF); //PICC key version on SAM
                diversificationEnabled = isPiccDiversified(appChangeKeyIdOnSam);
                this.readPermissionEnabled = false;
                this.writePermissionEnabled = false;
                break;
            default:
                throw new IllegalArgumentException("Wrong key permission.");
        }
        // The TDEA path neither updates the remembered key number nor changes firstAuth.
        if (tdeaKeySelected)
        {
            communicationManager.authenticatePiccWithTdeaKey(piccKeyNumberOnPicc, piccKeyNumberOnSam, piccKeyVersionOnSam);
        } else
        {
            // A first authentication is used when there is no remembered key, no selected
            // application, or firstAuth is still set.
            if (authenticatedPiccKeyNumber == null || this.appId == null || firstAuth)
            {
                //First authentication
                if (ev2Enabled)
                {
                    //MIFARE DESFire EV2 first
                    communicationManager.authenticateEv2PiccWithAesKey(piccKeyNumberOnPicc, piccKeyNumberOnSam, piccKeyVersionOnSam, null, diversificationEnabled ? this.diversificationInput : null);
                    // Right after a selection the remembered key is null, so firstAuth stays set.
                    // The next authentication is therefore a first one again, and it is that call
                    // which clears firstAuth. From the third authentication on, EV2 non-first is
                    // used.
                    if (authenticatedPiccKeyNumber != null && this.appId != null)
                    {
                        this.firstAuth = false;
                    }
                } else
                {
                    //Legacy mode only for EV1 cards
                    communicationManager.authenticateEv1PiccWithAesKey(piccKeyNumberOnPicc, piccKeyNumberOnSam, piccKeyVersionOnSam, null, diversificationEnabled ? this.diversificationInput : null);
                }
            } else
            {
                // A non-first authentication exists only in EV2 mode. Asking for EV1 once
                // firstAuth is cleared throws.
                if (ev2Enabled)
                {
                    //MIFARE DESFire EV2 non-first
                    communicationManager.authenticateEv2PiccWithAesKeyNonFirst(piccKeyNumberOnPicc, piccKeyNumberOnSam, piccKeyVersionOnSam, diversificationEnabled ? this.diversificationInput : null);
                } else
                {
                    throw new UnsupportedOperationException("Not supported.");
                }
            }
            // The key number recorded is the one used on the card. checkPiccAuthentication
            // overwrites it afterwards with its own target number.
            authenticatedPiccKeyNumber = piccKeyNumberOnPicc;
        }
        LOGGER.debug("PICC authenticated with " + piccKeyNumberOnPicc.toString());
    }

    /**
     * Offline generate sam cmac
     * @param keyNumberOnSam
     * @param keyVersionOnSam
     * @param macLength
     * @param diversificationData
     * @param inputData
     * @return the generated CMAC
     * @throws CardException
     * @throws DesFireException
     * @throws MfPlusException
     * @throws SamException
     * @throws NfcReaderCommunicationException
     * @throws Exception
     */
    public byte[] generateCmacOffline(byte keyNumberOnSam, byte keyVersionOnSam, byte macLength, byte[] diversificationData, byte[] inputData) throws CardException, DesFireException, MfPlusException, SamException, NfcReaderCommunicationException, Exception
    {
        try
        {
            // The SAM is activated with the offline key before the MAC is computed. Clearing the
            // remembered key makes the next file access authenticate the card again.
            samManager.activateOffline(keyNumberOnSam, keyVersionOnSam, diversificationData);
            authenticatedPiccKeyNumber = null;
            return communicationManager.getCmacOffline(macLength, keyNumberOnSam, keyVersionOnSam, false, diversificationData, inputData);
        } catch (Exception e)
        {
            authenticatedPiccKeyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) -1);
            throw e;
        }

    }

    /**
     * Needs the card master key and the default TDEA key from the definition, both with version 0.
     * The first is used to authenticate and the second is handed to the format command.
     */
    public void formatCard() throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        // Runs before the try, so authentication errors propagate unchanged. Only failed key
        // lookups become the generic exception below.
        authenticatePicc(0, (short) 0, KeyPermission.CARD_MASTER, true);
        byte piccCardMasterKeyNumberOnSam;
        byte piccCardMasterKeyVersionOnSam;
        byte defaultCardKeyNumberOnSam;
        byte defaultCardKeyVersionOnSam;

        try
        {
            int cardMasterKeyIdOnSam = dataDefinition.getDesfireCardMasterKey().getSamKeyId();
            piccCardMasterKeyNumberOnSam = getPiccKeyNumberOnSam(cardMasterKeyIdOnSam);
            piccCardMasterKeyVersionOnSam = 0;

            int defaultTdeaKeyIdOnSam = dataDefinition.getDesfireDefaultTdeaCardMasterKey().getSamKeyId();
            defaultCardKeyNumberOnSam = getPiccKeyNumberOnSam(defaultTdeaKeyIdOnSam);
            defaultCardKeyVersionOnSam = 0;
        } catch (Exception e)
        {
            LOGGER.error("Missing necessary keys: {}", e.getMessage());
            throw new Exception("Missing necessary keys for : " + e.getMessage());
        }

        communicationManager.formatCard(piccCardMasterKeyNumberOnSam, piccCardMasterKeyVersionOnSam, defaultCardKeyNumberOnSam, defaultCardKeyVersionOnSam);
    }

    /**
     * Authenticates with the master key of the given application. The file number is passed along
     * but not used to choose the key, then the settings are read.
     */
    public byte[] getFileSettings(int appid, FileManagerProperties.FileNumber fileId) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        short sFileId = (short) fileId.getValue();
        authenticatePicc(appid, sFileId, KeyPermission.APP_MASTER, true);
        return communicationManager.getFileSettings(fileId, false);
    }

    /**
     * Authenticates with the file's change key, then sends the new access keys with the class-wide
     * CMAC mode.
     */
    public byte[] changeFileSettings(int appid, FileManagerProperties.FileNumber fileId, SecureMessaging.CommunicationMode commMode, KeyManagerProperties.KeyNumber readKey, KeyManagerProperties.KeyNumber writeKey, KeyManagerProperties.KeyNumber rwKey, KeyManagerProperties.KeyNumber changeKey) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        authenticatePicc(appid, (short) fileId.getValue(), KeyPermission.FILE_CHANGE, true);
        return communicationManager.changeFileSettings(fileId, false, COMMUNICATION_MODE, readKey, writeKey, rwKey, changeKey);
    }

    /**
     * Changing the ATS needs the card master authentication first.
     */
    public void updateAts(byte cardVersion) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        authenticatePicc(0, (short) 0, KeyPermission.CARD_MASTER, true);
        communicationManager.updateAts(cardVersion);
    }

    public SamManager getSamManager()
    {
        return samManager;
    }

    public PiccManagerDesFire getPiccManager()
    {
        return piccManager;
    }

    public CommunicationManagerDesFire getCommunicationManager()
    {
        return communicationManager;
    }

    /**
     * Makes sure the key the definition requires for the file and permission is the one
     * authenticated. appId must be set, otherwise CardException NO_SELECTED_APP is thrown.
     */
    private void checkPiccAuthentication(short fileId, KeyPermission keyPermission) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        if (this.appId == null)
        {
            throw new CardException(CardException.ErrorCode.NO_SELECTED_APP);
        }

        // Only the four file permissions change this value. For APP_MASTER and the other
        // permissions the target stays NO_ACCESS.
        KeyManagerProperties.KeyNumber keyNumber = KeyManagerProperties.KeyNumber.NO_ACCESS;

        switch (keyPermission)
        {
            case FILE_READ:
                keyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getReadKey().getKeyInKeySet());
                break;
            case FILE_WRITE:
                keyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getWriteKey().getKeyInKeySet());
                break;
            case FILE_READWRITE:
                keyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getReadWriteKey().getKeyInKeySet());
                break;
            case FILE_CHANGE:
                keyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) dataDefinition.getDesfireApps().get(appId).getDesfireFiles().get(fileId).getChangeKey().getKeyInKeySet());
                break;
        }

        // Enum constants are compared by identity. Example: after authenticating with write key 2,
        // a FILE_READ whose read key is also 2 skips authentication.
        if (this.authenticatedPiccKeyNumber != keyNumber)
        {
            authenticatePicc(appId, fileId, keyPermission, EV2_MODE_ENABLED);
            // Stores the target number after authenticating. For APP_MASTER this is NO_ACCESS, so
            // further APP_MASTER checks are skipped until some file authentication changes the
            // stored key.
            this.authenticatedPiccKeyNumber = keyNumber;
        }
    }

    /**
     * Turns a card with the default TDEA card master key into one with the definition's AES card
     * master key. It authenticates in EV1 mode, then changes key 0 with key type included.
     */
    private void prePersonalize() throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        authenticatePicc(0, (short) 0, KeyPermission.DEFAULT_TDEA, false);

        byte oldPiccKeyNumberOnSam = getPiccKeyNumberOnSam(dataDefinition.getDesfireDefaultTdeaCardMasterKey().getSamKeyId()); //get default TDEA card master key number on SAM
        byte oldPiccKeyVersionOnSam = (byte) 0x00;
        byte newPiccKeyNumberOnSam = getPiccKeyNumberOnSam(dataDefinition.getDesfireCardMasterKey().getSamKeyId()); //get card master key number on SAM
        byte newPiccKeyVersionOnSam = (byte) 0x00;

        KeyManagerProperties.KeyNumber keyNumberOnPicc = KeyManagerProperties.KeyNumber.KEY_0_OR_MASTER;
        boolean av2DiversificationMethodEnabled = true;
        boolean oneRoundEncryptionOldKeyEnabled = false;
        boolean oneRoundEncryptionNewKeyEnabled = false;
        boolean diversificationCurrentKeyEnabled = false;
        // The new key is diversified only when a diversification input exists. The current default
        // key is never diversified.
        boolean diversificationNewKeyEnabled = this.diversificationInput != null ? true : false;
        boolean includeKeyTypeEnabled = true;
        boolean piccTargetEqualPiccAuthenticated = true;
        boolean isAesKey4PiccMasterKey = true;

        boolean isEv2Enabled = false;
        boolean isTargetKeyEv2 = true;

        // The key set argument is null because the card master key is changed outside any
        // application key set.
        communicationManager.changeDesFirePiccKey(isEv2Enabled, isTargetKeyEv2, oldPiccKeyNumberOnSam, oldPiccKeyVersionOnSam, newPiccKeyNumberOnSam, newPiccKeyVersionOnSam, keyNumberOnPicc, null, isAesKey4PiccMasterKey, av2DiversificationMethodEnabled, oneRoundEncryptionOldKeyEnabled, oneRoundEncryptionNewKeyEnabled, diversificationCurrentKeyEnabled, diversificationNewKeyEnabled, includeKeyTypeEnabled, piccTargetEqualPiccAuthenticated, this.diversificationInput);
    }

    /**
     * Replaces the default AES key 0 of the freshly created application with the definition's
     * application master key, in key set 0, with version 0.
     */
    private void initialAppMasterKeyChange(int appId, boolean isSamAv2Used) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        authenticatePicc(appId, (short) 0, KeyPermission.DEFAULT_AES, true);

        byte oldPiccKeyNumberOnSam = getPiccKeyNumberOnSam(dataDefinition.getDesfireDefaultAesCardKey().getSamKeyId()); //get default AES key number on SAM
        byte oldPiccKeyVersionOnSam = (byte) 0x00;
        byte newPiccKeyNumberOnSam = getPiccKeyNumberOnSam(dataDefinition.getDesfireApps().get(appId).getAppMasterKey().getSamKeyId()); //get application master key number on SAM
        byte newPiccKeyVersionOnSam = (byte) 0x00;

        // KEY 0 is the master key of each application
        KeyManagerProperties.KeyNumber keyNumberOnPicc = KeyManagerProperties.KeyNumber.KEY_0_OR_MASTER;
        // Diversification and change options are shared with the other key changes. Only the
        // target key, the key set and the fact that the changed key is the authenticated one
        // differ here.
        boolean av2DiversificationMethodEnabled = true;
        boolean oneRoundEncryptionOldKeyEnabled = false;
        boolean oneRoundEncryptionNewKeyEnabled = false;
        boolean diversificationCurrentKeyEnabled = false;
        boolean diversificationNewKeyEnabled = this.diversificationInput != null ? true : false;
        boolean includeKeyTypeEnabled = false;
        boolean piccTargetEqualPiccAuthenticated = true;
        boolean isAesKey4PiccMasterKey = false;

        boolean isEv2Enabled = true;
        boolean isTargetKeyEv2 = true;

        communicationManager.changeDesFirePiccKey(isEv2Enabled, isTargetKeyEv2, oldPiccKeyNumberOnSam, oldPiccKeyVersionOnSam, newPiccKeyNumberOnSam, newPiccKeyVersionOnSam, keyNumberOnPicc, (byte) 0x00, isAesKey4PiccMasterKey, av2DiversificationMethodEnabled, oneRoundEncryptionOldKeyEnabled, oneRoundEncryptionNewKeyEnabled, diversificationCurrentKeyEnabled, diversificationNewKeyEnabled, includeKeyTypeEnabled, piccTargetEqualPiccAuthenticated, this.diversificationInput);
        // Changing the authenticated key ends the session on the card, so the next authentication
        // must be a first one.
        if (piccTargetEqualPiccAuthenticated)
        {
            this.firstAuth = true;
        }
    }

    private void initialCardKeys(int appId) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        // The active key set already holds the new master key from initialAppMasterKeyChange, so
        // only the other key sets get it here. Example: 3 key sets with active set 1 give master,
        // change and roll keys in sets 0 and 2, and change and roll keys only in set 1.
        byte activeKeySet = (byte) dataDefinition.getDesfireApps().get(appId).getAksVersion().intValue();
        byte keySetInd;
        int numKeySets = dataDefinition.getDesfireApps().get(appId).getNumberOfKeySets();
        // The int counter avoids a signed byte loop. Each index is cast to a byte for the key set
        // argument.
        for (int keySetInd_ = 0; keySetInd_ < numKeySets; keySetInd_++)
        {
            keySetInd = (byte) keySetInd_;

            if (keySetInd != activeKeySet)
            {
                // APP MASTER KEY
                initialAppCardKeyChange(appId, (byte) dataDefinition.getDesfireApps().get(appId).getAppMasterKey().getKeyInKeySet(), keySetInd);
            }

            //Change KEY
            initialAppCardKeyChange(appId, (byte) dataDefinition.getDesfireApps().get(appId).getChangeKey().getKeyInKeySet(), keySetInd);

            //Roll KEY
            initialAppCardKeyChange(appId, (byte) dataDefinition.getDesfireApps().get(appId).getRollKey().getKeyInKeySet(), keySetInd);
        }
    }

    /**
     * The second parameter is a key number inside the set. It selects both the key slot on the
     * card and the definition's key entry, whose SAM key replaces the default AES key in the given
     * key set with version 0.
     */
    private void initialAppCardKeyChange(int appId, byte keySetNumber, byte keySet) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        byte oldPiccKeyNumberOnSam = getPiccKeyNumberOnSam(dataDefinition.getDesfireDefaultAesCardKey().getSamKeyId()); //get default AES key number on SAM
        byte oldPiccKeyVersionOnSam = (byte) 0x00;
        // The new key is looked up by key number in the definition's DESFire key map. The key
        // number must therefore exist there as a short key.
        byte newPiccKeyNumberOnSam = getPiccKeyNumberOnSam(dataDefinition.getDesfireKeys().get((short) keySetNumber).getSamKeyId()); //get new key number on SAM
        byte newPiccKeyVersionOnSam = (byte) 0x00;

        KeyManagerProperties.KeyNumber keyNumberOnPicc = KeyManagerProperties.KeyNumber.getEnum(keySetNumber);
        boolean av2DiversificationMethodEnabled = true;
        boolean oneRoundEncryptionOldKeyEnabled = false;
        boolean oneRoundEncryptionNewKeyEnabled = false;
        boolean diversificationCurrentKeyEnabled = false;
        boolean diversificationNewKeyEnabled = this.diversificationInput != null ? true : false;
        boolean includeKeyTypeEnabled = false;
        boolean piccTargetEqualPiccAuthenticated = false;
        boolean isAesKey4PiccMasterKey = false;

        boolean isEv2Enabled = true;
        boolean isTargetKeyEv2 = true;

        communicationManager.changeDesFirePiccKey(isEv2Enabled, isTargetKeyEv2, oldPiccKeyNumberOnSam, oldPiccKeyVersionOnSam, newPiccKeyNumberOnSam, newPiccKeyVersionOnSam, keyNumberOnPicc, keySet, isAesKey4PiccMasterKey, av2DiversificationMethodEnabled, oneRoundEncryptionOldKeyEnabled, oneRoundEncryptionNewKeyEnabled, diversificationCurrentKeyEnabled, diversificationNewKeyEnabled, includeKeyTypeEnabled, piccTargetEqualPiccAuthenticated, this.diversificationInput);
    }

    /**
     * Masking with 0xFF lets the byte counter reach key set counts above 127 without going
     * negative.
     */
    private void addKeys2KeySets(int appId) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        DesfireAppDto app = dataDefinition.getDesfireApps().get(appId);
        for (byte keySetInd = 0; keySetInd < (app.getNumberOfKeySets() & 0xFF); keySetInd++)
        {
            addKeys2KeySet(appId, keySetInd);
        }
    }

    private void addKeys2KeySet(int appId, byte keySet) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        // The application's key count must equal the number of keys in the definition, because the
        // loop below indexes those keys as 0 to size - 1.
        if (!(dataDefinition.getDesfireApps().get(appId).getNumberOfApplicationKeys() == dataDefinition.getDesfireKeys().size()))
        {
            throw new DesFireException("Inconsistent data! Number of apllication keys is different from DesfireKeys size.");
        }

        byte oldPiccKeyNumberOnSam = getPiccKeyNumberOnSam(dataDefinition.getDesfireDefaultAesCardKey().getSamKeyId()); //get default AES key number on SAM
        byte oldPiccKeyVersionOnSam = (byte) 0x00;
        byte activeKeySet = (byte) dataDefinition.getDesfireApps().get(appId).getAksVersion().intValue();

        Map<Short, DesfireKeyDto> keySets = dataDefinition.getDesfireKeys();

        // Example: with 5 keys and master, change and roll at 0, 1 and 2, only keys 3 and 4 are
        // written into each key set.
        for (int keyInd = 0; keyInd < keySets.size(); keyInd++)
        {
            // master, change and roll keys are already set
            if (keyInd != dataDefinition.getDesfireApps().get(appId).getAppMasterKey().getKeyInKeySet()
                    && keyInd != dataDefinition.getDesfireApps().get(appId).getChangeKey().getKeyInKeySet()
                    && keyInd != dataDefinition.getDesfireApps().get(appId).getRollKey().getKeyInKeySet())
            {
                byte newPiccKeyNumberOnSam = getPiccKeyNumberOnSam(keySets.get((short) keyInd).getSamKeyId()); //get new key number on SAM
                // The key version of each added key equals the key set index. So set 0 gets
                // version 0 and set 2 gets version 2, unlike the master, change and roll keys,
                // which use version 0.
                byte newPiccKeyVersionOnSam = (byte) keySet;

                KeyManagerProperties.KeyNumber keyNumberOnPicc = KeyManagerProperties.KeyNumber.getEnum((byte) keyInd);
                boolean av2DiversificationMethodEnabled = true;
                boolean oneRoundEncryptionOldKeyEnabled = false;
                boolean oneRoundEncryptionNewKeyEnabled = false;
                boolean diversificationCurrentKeyEnabled = false;
                boolean diversificationNewKeyEnabled = this.diversificationInput != null ? true : false;
                boolean includeKeyTypeEnabled = false;
                boolean piccTargetEqualPiccAuthenticated = false;
                boolean isAesKey4PiccMasterKey = false;

                boolean isEv2Enabled = true;
                boolean isTargetKeyEv2 = true;

                communicationManager.changeDesFirePiccKey(isEv2Enabled, isTargetKeyEv2, oldPiccKeyNumberOnSam, oldPiccKeyVersionOnSam, newPiccKeyNumberOnSam, newPiccKeyVersionOnSam, keyNumberOnPicc, keySet, isAesKey4PiccMasterKey, av2DiversificationMethodEnabled, oneRoundEncryptionOldKeyEnabled, oneRoundEncryptionNewKeyEnabled, diversificationCurrentKeyEnabled, diversificationNewKeyEnabled, includeKeyTypeEnabled, piccTargetEqualPiccAuthenticated, this.diversificationInput);
            }
        }
    }

    private void resetKeySet(KeyManagerProperties.KeySet keySetNumber, byte keySetVersion) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        communicationManager.initilizeKeySet(true, keySetNumber, false, KeyManagerProperties.EncryptionType.AES);
        communicationManager.finalizeKeySet(true, keySetNumber, false, keySetVersion);
    }

    /**
     * Creates the files in the map's iteration order, using the definition's key numbers for
     * access rights and CMAC mode. Record files are filled with zero records and unstructured
     * files with initial data, then everything is committed once.
     */
    private void createFiles(int appId, CardConfig cardConfigurationData) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        Iterator it = dataDefinition.getDesfireApps().get(appId).getDesfireFiles().entrySet().iterator();
        while (it.hasNext())
        {
            // APP_MASTER leaves the target at NO_ACCESS. Each time a previous file's read-write
            // authentication changed the stored key, the master key is authenticated again before
            // the next file is created.
            checkPiccAuthentication((short) 0, KeyPermission.APP_MASTER);

            Map.Entry pair = (Map.Entry) it.next();
            DesfireFileDto desfireFileDto = (DesfireFileDto) pair.getValue();
            LOGGER.debug("FileId: " + desfireFileDto.getFileId());
            byte[] recordSize;
            byte[] maxNumberOfRecords;
            byte readKey;
            byte writeKey;
            byte readWriteKey;
            byte changeKey;
            switch (desfireFileDto.getFileType())
            {
                case CYCLIC_RECORD:
                {
                    readKey = (byte) desfireFileDto.getReadKey().getKeyInKeySet();
                    writeKey = (byte) desfireFileDto.getWriteKey().getKeyInKeySet();
                    readWriteKey = (byte) desfireFileDto.getReadWriteKey().getKeyInKeySet();
                    changeKey = (byte) desfireFileDto.getChangeKey().getKeyInKeySet();

                    recordSize = shortTo3ByteArray(desfireFileDto.getSize());
                    // The card is asked for one more record than the queue size. For example, a
                    // queue size of 3 gives 04 00 00.
                    maxNumberOfRecords = shortTo3ByteArray((short) (desfireFileDto.getQueueRecordSize() + 1));
                    // The ISO file identifier is the two bytes of the file id from
                    // ByteHelper.shortToBytes. Cyclic files then receive a single zero record.
                    communicationManager.createCyclicRecordFile((byte) desfireFileDto.getFileId(), ByteHelper.shortToBytes(desfireFileDto.getFileId()), PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM.getEnum(COMMUNICATION_MODE.getValue()), false, true, KeyManagerProperties.KeyNumber.getEnum(readKey), KeyManagerProperties.KeyNumber.getEnum(writeKey), KeyManagerProperties.KeyNumber.getEnum(readWriteKey), KeyManagerProperties.KeyNumber.getEnum(changeKey), recordSize, maxNumberOfRecords);
                    //fill cyclic file with initial records
                    initRecords(PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM.getEnum(COMMUNICATION_MODE.getValue()), (byte) desfireFileDto.getFileId(), (short) 1, desfireFileDto.getSize(), false);
                }
                break;
                case LINEAR_RECORD:
                {
                    readKey = (byte) desfireFileDto.getReadKey().getKeyInKeySet();
                    writeKey = (byte) desfireFileDto.getWriteKey().getKeyInKeySet();
                    readWriteKey = (byte) desfireFileDto.getReadWriteKey().getKeyInKeySet();
                    changeKey = (byte) desfireFileDto.getChangeKey().getKeyInKeySet();

                    recordSize = shortTo3ByteArray(desfireFileDto.getSize());
                    maxNumberOfRecords = shortTo3ByteArray((short) (desfireFileDto.getQueueRecordSize() + 1));
                    // Linear files receive one zero record per queue slot, so later updates by
                    // record number find an existing record.
                    communicationManager.createLinearRecordFile((byte) desfireFileDto.getFileId(), ByteHelper.shortToBytes(desfireFileDto.getFileId()), PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM.getEnum(COMMUNICATION_MODE.getValue()), false, true, KeyManagerProperties.KeyNumber.getEnum(readKey), KeyManagerProperties.KeyNumber.getEnum(writeKey), KeyManagerProperties.KeyNumber.getEnum(readWriteKey), KeyManagerProperties.KeyNumber.getEnum(changeKey), recordSize, maxNumberOfRecords);
                    //fill linear record file with empty initial records, one per queue record
                    initRecords(PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM.getEnum(COMMUNICATION_MODE.getValue()), (byte) desfireFileDto.getFileId(), desfireFileDto.getQueueRecordSize(), desfireFileDto.getSize(), false);
                }
                break;
                case BACKUP:
                {
                    readKey = (byte) desfireFileDto.getReadKey().getKeyInKeySet();
                    writeKey = (byte) desfireFileDto.getWriteKey().getKeyInKeySet();
                    readWriteKey = (byte) desfireFileDto.getReadWriteKey().getKeyInKeySet();
                    changeKey = (byte) desfireFileDto.getChangeKey().getKeyInKeySet();

                    byte[] fileSize = shortTo3ByteArray(desfireFileDto.getSize());
                    // The leading true marks a backup file. The file is filled item by item, and
                    // all commits are left to the single commit at the end.
                    communicationManager.createUnstructedFile(true, FileManagerProperties.FileNumber.getEnum((byte) desfireFileDto.getFileId()), ByteHelper.shortToBytes(desfireFileDto.getFileId()), PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM.getEnum(COMMUNICATION_MODE.getValue()), false, true, KeyManagerProperties.KeyNumber.getEnum(readKey), KeyManagerProperties.KeyNumber.getEnum(writeKey), KeyManagerProperties.KeyNumber.getEnum(readWriteKey), KeyManagerProperties.KeyNumber.getEnum(changeKey), fileSize);
                    fillWithInitialData((byte) desfireFileDto.getFileId(), false, cardConfigurationData);
                }
                break;

                case STANDARD:
                {
                    readKey = (byte) desfireFileDto.getReadKey().getKeyInKeySet();
                    writeKey = (byte) desfireFileDto.getWriteKey().getKeyInKeySet();
                    readWriteKey = (byte) desfireFileDto.getReadWriteKey().getKeyInKeySet();
                    changeKey = (byte) desfireFileDto.getChangeKey().getKeyInKeySet();

                    byte[] fileSize = shortTo3ByteArray(desfireFileDto.getSize());
                    // Standard files, like backup files, use the two bytes of their file id as ISO
                    // file identifier.
                    byte[] isoFileId = ByteHelper.shortToBytes(desfireFileDto.getFileId());
                    // Same as the backup case, but the leading false creates a standard file.
                    communicationManager.createUnstructedFile(false, FileManagerProperties.FileNumber.getEnum((byte) desfireFileDto.getFileId()), isoFileId, PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM.getEnum(COMMUNICATION_MODE.getValue()), false, true, KeyManagerProperties.KeyNumber.getEnum(readKey), KeyManagerProperties.KeyNumber.getEnum(writeKey), KeyManagerProperties.KeyNumber.getEnum(readWriteKey), KeyManagerProperties.KeyNumber.getEnum(changeKey), fileSize);
                    fillWithInitialData((byte) desfireFileDto.getFileId(), false, cardConfigurationData);
                }
                break;
                default:
                    // Other file types in the definition are skipped without creating anything.
                    break;
            }
        }
        // The single commit makes the backup file data and the record writes of all new files
        // permanent on the card.
        communicationManager.commitTransaction(false);
    }

    //Note: Files must be already created.
    private void fillWithInitialData(byte fileId, boolean commitEnabled, CardConfig cardConfigurationData) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {

        // Writes each data item of the file straight to the card with the value from updateData.
        // Items are matched on the low byte of their file id, so a file id of 0x0105 would match
        // file 5.
        for (String variableCode : dataDefinition.getDesfireDatas().keySet())
        {
            DesfireDataDto desfireDataDto = dataDefinition.getDesfireDatas().get(variableCode);
            if ((byte) desfireDataDto.getFileId() == fileId)
            {
                byte[] data = updateData(desfireDataDto, cardConfigurationData);
                writeDataDirectToCard(desfireDataDto.getFileId(), desfireDataDto.getCode(), data, commitEnabled);
            }
        }
    }

    private void initRecords(PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM communicationModeEnum, byte fileId, short maxNumberOfRecords, short recordSize, boolean commitEnabled) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        try
        {
            // Record writes use the read-write key. The authentication is skipped when the
            // previous file already used the same key number.
            checkPiccAuthentication((short) fileId, KeyPermission.FILE_READWRITE);

            byte[] data = new byte[recordSize]; //init empty records
            byte[] recordSizeInBytes = shortTo3ByteArray(recordSize);
            byte[] zeroOffset = shortTo3ByteArray((short) 0);

            // Each iteration appends one zero-filled record of the full record size, written
            // without ISO chaining.
            for (int i = 0; i < maxNumberOfRecords; i++) //write empty records
            {
                communicationManager.writeRecord(COMMUNICATION_MODE, false, true, FileManagerProperties.FileNumber.getEnum(fileId), false, zeroOffset, recordSizeInBytes, data);
            }
            if (commitEnabled)
            {
                communicationManager.commitTransaction(false);
            }
        } catch (Exception e)
        {
            authenticatedPiccKeyNumber = KeyManagerProperties.KeyNumber.getEnum((byte) -1);
            throw e;
        }
    }

    /**
     * Chooses an item's initial bytes. A configuration entry for the item's code can add seconds
     * to the current time or replace the value. Any other case uses the definition's initial value
     * in hex.
     */
    private byte[] updateData(DesfireDataDto desfireDataDto, CardConfig cardConfigurationData) throws CardException, DesFireException, SamException, NfcReaderCommunicationException, Exception
    {
        if (cardConfigurationData.getCardConfiguration().containsKey(desfireDataDto.getCode()))
        {
            switch (cardConfigurationData.getCardConfiguration().get(desfireDataDto.getCode()).getOperator())
            {
                case ADD:
                    if (cardConfigurationData.getCardConfiguration().get(desfireDataDto.getCode()).isTimestamp())
                    {

                        // The result is current Unix seconds plus the configured value, as 4
                        // bytes. Example: 1000 seconds now and a value of 60 give 1060.
                        return ByteHelper.intToBytesLittleEndian((int) (System.currentTimeMillis() / 1000L) + (int) cardConfigurationData.getCardConfiguration().get(desfireDataDto.getCode()).getValue());
                    } else
                    {
                        throw new DesFireException("Not yet supported");
                    }
                case REPLACE:
                    if (cardConfigurationData.getCardConfiguration().get(desfireDataDto.getCode()).getValue().getClass() == String.class)
                    {
                        // The replacement is chosen by the runtime class of the configured value.
                        // A String is read as hex, a Byte gives one byte, an Integer four bytes
                        // and a Short two. Any other class throws.
                        return ByteHelper.hexStringToByteArray((String) cardConfigurationData.getCardConfiguration().get(desfireDataDto.getCode()).getValue());
                    } else if (cardConfigurationData.getCardConfiguration().get(desfireDataDto.getCode()).getValue().getClass() == Byte.class)
                    {
                        return new byte[]
                        {
                            (byte) cardConfigurationData.getCardConfiguration().get(desfireDataDto.getCode()).getValue()
                        };
                    } else if (cardConfigurationData.getCardConfiguration().get(desfireDataDto.getCode()).getValue().getClass() == Integer.class)
                    {
                        return ByteHelper.intToBytesLittleEndian((int) cardConfigurationData.getCardConfiguration().get(desfireDataDto.getCode()).getValue());
                    } else if (cardConfigurationData.getCardConfiguration().get(desfireDataDto.getCode()).getValue().getClass() == Short.class)
                    {
                        return ByteHelper.shortToBytesLittleEndian((short) cardConfigurationData.getCardConfiguration().get(desfireDataDto.getCode()).getValue());
                    } else
                    {
                        throw new DesFireException("Error in card configuration file. Data format for replacing is wrong.");
                    }
                // Any operator other than ADD and REPLACE falls back to the definition's initial
                // value.
                default:
                    return ByteHelper.hexStringToByteArray(desfireDataDto.getInitialValue());
            }

        } else
        {
            return ByteHelper.hexStringToByteArray(desfireDataDto.getInitialValue());
        }
    }

    /*
     * Converts a short to a 3-byte little-endian array; the third byte is always 0.
     */
    private byte[] shortTo3ByteArray(short value)
    {
        // Only 16 bits fit, and negative shorts keep their two's complement bytes. For example,
        // 300 gives 2C 01 00 and -1 gives FF FF 00.
        byte[] array = new byte[3];
        array[0] = (byte) (value & 0xFF);
        array[1] = (byte) ((value >> 8) & 0xFF);
        return array;
    }

    private short getFileId(String code)
    {
        // The data code must exist in the definition, because the lookup result is used without a
        // null check.
        return dataDefinition.getDesfireDatas().get(code).getFileId();
    }
}
