package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFireBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.filemanagement.FileManagerProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.SecureMessaging;

/**
 * Builds native-format application and file frames: the command code, then parameters in the order
 * the card reads them. Nothing is length-checked here, so every array argument must already have
 * the size the card expects.
 */
public class FileManagementCommands {

    private static final byte[] CREATE_APPLICATION_CMD = new byte[]{(byte) 0xCA};
    private static final byte[] DELETE_APPLICATION_CMD = new byte[]{(byte) 0xDA};

    private static final byte[] SELECT_APPLICATION_CMD = new byte[]{0x5A};
    private static final byte[] GET_APPLICATION_IDS_CMD = new byte[]{0x6A};
    private static final byte[] GET_DF_NAMES_CMD = new byte[]{0x6D};

    private static final byte[] CREATE_STANDARD_DATA_FILE_CMD = new byte[]{(byte) 0xCD};
    private static final byte[] CREATE_BACKUP_DATA_FILE_CMD = new byte[]{(byte) 0xCB};
    private static final byte[] CREATE_TRANSACTIONMAC_FILE_CMD = new byte[]{(byte) 0xCE};
    private static final byte[] CREATE_CYCLIC_RECORD_FILE_CMD = new byte[]{(byte) 0xC0};
    private static final byte[] CREATE_LINEAR_RECORD_FILE_CMD = new byte[]{(byte) 0xC1};
    private static final byte[] DELETE_FILE_CMD = new byte[]{(byte) 0xDF};

    private static final byte[] GET_FILE_IDS_CMD = new byte[]{0x6F};
    private static final byte[] GET_ISO_FILE_IDS_CMD = new byte[]{0x61};
    private static final byte[] GET_FILE_SETTINGS_CMD = new byte[]{(byte) 0xF5};
    private static final byte[] CHANGE_FILE_SETTINGS_CMD = new byte[]{0x5F};
    private static final byte[] READ_DATA_NATIVE_CHAINING_CMD = new byte[]{(byte) 0xBD};
    private static final byte[] READ_DATA_ISO_CHAINING_CMD = new byte[]{(byte) 0xAD};
    private static final byte[] WRITE_DATA_NATIVE_CHAINING_CMD = new byte[]{(byte) 0x3D};
    private static final byte[] WRITE_DATA_ISO_CHAINING_CMD = new byte[]{(byte) 0x8D};

    private static final byte[] READ_RECORD_NATIVE_CHAINING_CMD = new byte[]{(byte) 0xBB};
    private static final byte[] READ_RECORD_ISO_CHAINING_CMD = new byte[]{(byte) 0xAB};
    private static final byte[] WRITE_RECORD_NATIVE_CHAINING_CMD = new byte[]{(byte) 0x3B};
    private static final byte[] WRITE_RECORD_ISO_CHAINING_CMD = new byte[]{(byte) 0x8B};
    private static final byte[] UPDATE_RECORD_NATIVE_CHAINING_CMD = new byte[]{(byte) 0xDB};
    private static final byte[] UPDATE_RECORD_ISO_CHAINING_CMD = new byte[]{(byte) 0xBA};
    private static final byte[] COMMIT_TRANSACTION_CMD = new byte[]{(byte) 0xC7};
    private static final byte[] ABORT_TRANSACTION_CMD = new byte[]{(byte) 0xA7};

    /**
     * This command creates a new application in the selected PICC. This application is always activated with the
     * Authenticate command (native or later on ISO/IEC 7816-4). After applying the commands above for creating, a ISO DF
     * ID and / or ISO DF Name is optionally used for linking to the MF according to ISO/IEC 7816-4.
     *
     * @param applicationId The 3-byte Application ID of the application to create
     * @param keySett1      The application first key settings [ 1 byte ]
     * @param keySett2      The application second key settings [ 1 byte ]
     * @param isoFileId     The optional 2-byte ISO file ID
     * @param isoDfName     The optional ISO DF Name (length: 1 to 16 bytes)
     * @return The command bytes
     */
    public static byte[] createApplicationCommand(byte[] applicationId, byte keySett1, byte keySett2, byte[] isoFileId, byte[] isoDfName) {
        // Fields are joined without length prefixes, so the card separates them by position. The
        // application ID must be 3 bytes and the ISO file ID 2 bytes for the DF name to land where
        // the card reads it.
        return ByteHelper.concat(CREATE_APPLICATION_CMD, applicationId, new byte[]{keySett1, keySett2}, isoFileId, isoDfName);
    }

    /**
     * This command creates a new application in the selected PICC. This application is always activated with the
     * Authenticate command (native or later on ISO/IEC 7816-4). After applying the commands above for creating, a ISO DF
     * ID and / or ISO DF Name is optionally used for linking to the MF according to ISO/IEC 7816-4.
     *
     * @param applicationId             The 3-byte Application ID of the application to create
     * @param keySett1                  The application first key settings [ 1 byte ]
     * @param keySett2                  The application second key settings [ 1 byte ]
     * @param keySett3                  The application third key settings [ 1 byte ]
     * @param aksVersion                The application-key-set version [ 1 byte ]
     * @param numberOfKeySets           The number of key sets for the application [ 1 byte ]
     * @param maxKeySize                The size of keys in bytes for the application [ 1 byte ]
     * @param applicationKeySetSettings The key sets settings for the application [ 1 byte ]
     * @param isoFileId                 The optional 2-byte ISO file ID
     * @param isoDfName                 The optional ISO DF Name (length: 1 to 16 bytes)
     * @return The command bytes
     */
    public static byte[] createApplicationCommand(byte[] applicationId, byte keySett1, byte keySett2, byte keySett3, byte aksVersion, KeyManagerProperties.NumberOfKeySets numberOfKeySets, KeyManagerProperties.KeySetMaxKeySize maxKeySize, byte applicationKeySetSettings, byte[] isoFileId, byte[] isoDfName) {
        // The seven setting bytes sit between the application ID and the optional ISO fields, in
        // exactly this order.
        return ByteHelper.concat(CREATE_APPLICATION_CMD, applicationId, new byte[]{keySett1, keySett2, keySett3, aksVersion, numberOfKeySets.getValue(), maxKeySize.getValue(), applicationKeySetSettings}, isoFileId, isoDfName);
    }

    public static byte[] deleteApplicationCommand(byte[] applicationId) {
        return ByteHelper.concat(DELETE_APPLICATION_CMD, applicationId);
    }

    public static byte[] selectApplicationCommand(byte[] applicationId, byte[] secondaryApplicationId) {
        // A secondary ID, when given, follows the first ID directly with no separator.
        byte[] cmd = ByteHelper.concat(SELECT_APPLICATION_CMD, applicationId);
        if (secondaryApplicationId != null) {
            cmd = ByteHelper.concat(cmd, secondaryApplicationId);
        }
        return cmd;
    }

    public static byte[] getApplicationIdsCommand() {
        return GET_APPLICATION_IDS_CMD;
    }

    public static byte[] getDfNamesCommand() {
        return GET_DF_NAMES_CMD;
    }

    /**
     * This command creates a new data file for unstructured data in the currently activated application.
     * The file can be created in about all currently activated application. In the target application, according to that
     * application key settings a proper key has to be activated before creating is allowed (if so configured).
     *
     * @param backupEnabled
     * @param fileNumber
     * @param isoFileId
     * @param secondaryApplicationEnabled
     * @param additionalAccessRightsEnabled
     * @param communicaionMode
     * @param accessRights
     * @param fileSize
     * @return The command bytes
     */
    public static byte[] createUnstructedFileCommand(boolean backupEnabled, FileManagerProperties.FileNumber fileNumber, byte[] isoFileId, boolean secondaryApplicationEnabled, boolean additionalAccessRightsEnabled, PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM communicaionMode, byte[] accessRights, byte[] fileSize) {
        // File number byte: bit 7 flags the secondary application and the low 5 bits hold the
        // number, so bits 5 and 6 are always zero. For example, file 3 with the secondary flag
        // gives 0x83.
        byte fileNumberByte = (byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + (fileNumber.getValue() & 0x1F));
        // File options: bit 7 enables additional access rights and the mode value is added
        // unmasked, so it must stay below 0x80.
        byte fileOptions = (byte) ((((additionalAccessRightsEnabled) ? 1 : 0) << 7) + communicaionMode.getValue());
        // Backup and standard data files share this layout and differ only in the command code.
        byte[] cmd = ByteHelper.concat((backupEnabled) ? CREATE_BACKUP_DATA_FILE_CMD : CREATE_STANDARD_DATA_FILE_CMD, new byte[]{fileNumberByte});
        // The ISO file ID goes between the file number and the options only when given. Otherwise
        // the options byte follows the file number directly.
        if (isoFileId != null) {
            cmd = ByteHelper.concat(cmd, isoFileId);
        }
        cmd = ByteHelper.concat(cmd, new byte[]{fileOptions}, accessRights, fileSize);
        return cmd;
    }

    /**
     * This command creates a new Transaction MAC file (AES) in the currently activated application.
     * The file can be created in about all currently activated application. In the target application, according to that
     * application key settings a proper key has to be activated before creating is allowed (if so configured).
     *
     * @param fileNumber
     * @param fileOptions
     * @param accessRights
     * @return The comand bytes
     */
    public static byte[] createTransactionMacFileCommand(FileManagerProperties.FileNumber fileNumber, PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM fileOptions, byte[] accessRights) {
        // This frame has no ISO ID and no secondary flag. The file number and mode are sent
        // unmasked, and the last byte always selects the AES key type.
        return ByteHelper.concat(CREATE_TRANSACTIONMAC_FILE_CMD, new byte[]{fileNumber.getValue(), fileOptions.getValue()}, accessRights, new byte[]{(byte) KeyManagerProperties.EncryptionType.AES.getValue()});
    }

    /**
     * This command creates a new cyclic record file in the currently activated application.
     * The file can be created in about all currently activated application. In the target application, according to that
     * application key settings a proper key has to be activated before creating is allowed (if so configured).
     *
     * @param fileNumber
     * @param isoFileId
     * @param secondaryApplicationEnabled
     * @param additionalAccessRightsEnabled
     * @param communicaionMode
     * @param accessRights
     * @param recordSize
     * @param maxNumberOfRecords
     * @return The command bytes
     */
    public static byte[] createCyclicRecordFileCommand(byte fileNumber, byte[] isoFileId, boolean secondaryApplicationEnabled, boolean additionalAccessRightsEnabled, PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM communicaionMode, byte[] accessRights, byte[] recordSize, byte[] maxNumberOfRecords) {
        // Same layout as the linear record file; only the command code differs. The 0x1F mask
        // keeps a raw byte file number out of the secondary-flag bit.
        byte fileNumberByte = (byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + (fileNumber & 0x1F));
        byte fileOptions = (byte) ((((additionalAccessRightsEnabled) ? 1 : 0) << 7) + communicaionMode.getValue());
        byte[] cmd = ByteHelper.concat(CREATE_CYCLIC_RECORD_FILE_CMD, new byte[]{fileNumberByte});
        if (isoFileId != null) {
            cmd = ByteHelper.concat(cmd, isoFileId);
        }
        cmd = ByteHelper.concat(cmd, new byte[]{fileOptions}, accessRights, recordSize, maxNumberOfRecords);
        return cmd;
    }

    /**
     * This command creates a new linear record file in the currently activated application.
     * The file can be created in about all currently activated application. In the target application, according to that
     * application key settings a proper key has to be activated before creating is allowed (if so configured).
     *
     * @param fileNumber
     * @param isoFileId
     * @param secondaryApplicationEnabled
     * @param additionalAccessRightsEnabled
     * @param communicaionMode
     * @param accessRights
     * @param recordSize
     * @param maxNumberOfRecords
     * @return The command bytes
     */

    public static byte[] createLinearRecordFileCommand(byte fileNumber, byte[] isoFileId, boolean secondaryApplicationEnabled, boolean additionalAccessRightsEnabled, PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM communicaionMode, byte[] accessRights, byte[] recordSize, byte[] maxNumberOfRecords) {
        // Same layout as the cyclic record file; only the command code differs.
        byte fileNumberByte = (byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + (fileNumber & 0x1F));
        byte fileOptions = (byte) ((((additionalAccessRightsEnabled) ? 1 : 0) << 7) + communicaionMode.getValue());
        byte[] cmd = ByteHelper.concat(CREATE_LINEAR_RECORD_FILE_CMD, new byte[]{fileNumberByte});
        if (isoFileId != null) {
            cmd = ByteHelper.concat(cmd, isoFileId);
        }
        cmd = ByteHelper.concat(cmd, new byte[]{fileOptions}, accessRights, recordSize, maxNumberOfRecords);
        return cmd;
    }

    /**
     * This command is used to delete a file. After selecting an application (except PICC level) by using the
     * SelectApplication command followed by a successful authentication with the appropriate application key, files may
     * be deleted within an application according to the application settings.
     *
     * @param fileNumber
     * @param secondaryApplicationEnabled
     * @return The command bytes
     */
    public static byte[] deleteFileCommand(FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled) {
        // The file number byte is built the same way as in the create commands, with bit 7 as the
        // secondary flag.
        return ByteHelper.concat(DELETE_FILE_CMD, new byte[]{(byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + (fileNumber.getValue() & 0x1F))});
    }

    public static byte[] getFileIdsCommand() {
        return GET_FILE_IDS_CMD;
    }

    public static byte[] getIsoFileIdsCommand() {
        return GET_ISO_FILE_IDS_CMD;
    }

    public static byte[] getFileSettingsCommand(FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled) {
        return ByteHelper.concat(GET_FILE_SETTINGS_CMD, new byte[]{(byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + (fileNumber.getValue() & 0x1F))});
    }


    public static byte[] getFileChangeSettingsCommand(FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled, SecureMessaging.CommunicationMode commMode, KeyManagerProperties.KeyNumber readKey, KeyManagerProperties.KeyNumber writeKey, KeyManagerProperties.KeyNumber rwKey, KeyManagerProperties.KeyNumber changeKey) {
        // The mode is sent as the whole options byte, so the additional-access-rights bit is never
        // set here.
        byte fileOptions = (byte) (commMode.getValue());
        // Four nibbles are packed and then sent little-endian. Read 1, write 2, read/write 3 and
        // change 4 give 0x1234, sent as 34 12, matching fileAccessRights. Key values are not
        // masked, so each must be 0 to 15 or it spills into the neighbouring nibble.
        short accessCondition = (short) ((readKey.getValue() << 12) + (writeKey.getValue() << 8) + (rwKey.getValue() << 4) + (changeKey.getValue()));
        return ByteHelper.concat(CHANGE_FILE_SETTINGS_CMD, new byte[]{(byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + (fileNumber.getValue() & 0x1F)), fileOptions}, ByteHelper.shortToBytesLittleEndian(accessCondition));
    }

    /**
     * This command is used to read data from a Standard Data File.
     *
     * @param isoChainingEnabled
     * @param fileNumber
     * @param secondaryApplicationEnabled
     * @param offset
     * @param length
     * @return The command bytes
     */
    public static byte[] readDataCommand(boolean isoChainingEnabled, FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled, byte[] offset, byte[] length) {
        byte[] cmd;
        // Both variants share one layout; the command code alone selects native or ISO chaining of
        // the card's reply.
        if (isoChainingEnabled) {
            cmd = ByteHelper.concat(READ_DATA_ISO_CHAINING_CMD, new byte[]{(byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + (fileNumber.getValue() & 0x1F))}, offset, length);
        } else {
            cmd = ByteHelper.concat(READ_DATA_NATIVE_CHAINING_CMD, new byte[]{(byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + (fileNumber.getValue() & 0x1F))}, offset, length);
        }
        return cmd;
    }

    /**
     * This command is used to write and commit data to a Standard Data File. Furthermore, this command is used to write
     * data to a Backup Data File. Data shorter than the given length is padded with zeros.
     *
     * @param isoChainingEnabled
     * @param fileNumber
     * @param secondaryApplicationEnabled
     * @param offset
     * @param length
     * @param data
     * @return The command bytes
     */
    public static byte[] writeDataCommand(boolean isoChainingEnabled, FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled, byte[] offset, byte[] length, byte[] data) {
        byte[] cmd;
        // The length is little-endian and assumed to be 3 bytes. A zero byte is appended so it
        // reads as an int, so 10 00 00 gives 16.
        int len = ByteHelper.bytesToIntLittleEndian(ByteHelper.concat(length, new byte[]{0x00}), 0);
        // Data shorter than the length is zero-padded up to it. Longer data is sent unchanged.
        if (data.length < len) {
            data = ByteHelper.concat(data, new byte[len - data.length]);
        }
        if (isoChainingEnabled) {
            cmd = ByteHelper.concat(WRITE_DATA_ISO_CHAINING_CMD, new byte[]{(byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + (fileNumber.getValue() & 0x1F))}, offset, length, data);
        } else {
            cmd = ByteHelper.concat(WRITE_DATA_NATIVE_CHAINING_CMD, new byte[]{(byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + (fileNumber.getValue() & 0x1F))}, offset, length, data);
        }
        return cmd;
    }

    /**
     * This command validates all previous Write and Credit operations on file(s) within an active application.
     * Optionally, the card is asked to return the TMC and TMV of the Transaction MAC file.
     *
     * @param returnTmcAndTmv
     * @return The commnad bytes
     */
    public static byte[] commitTransactionCommand(boolean returnTmcAndTmv) {
        // The option byte is always sent: 1 asks for TMC and TMV, 0 for neither.
        return ByteHelper.concat(COMMIT_TRANSACTION_CMD, new byte[]{(byte) (returnTmcAndTmv ? 1 : 0)});
    }

    /**
     * This command invalidates all previous Write and Credit operations (including all operations on Transaction MAC
     * files) within an active application (except for Limited Credit operations.
     *
     * @return The command bytes
     */
    public static byte[] abortTransactionCommand() {
        // This returns the shared static array, so modifying it alters every later abort command.
        return ABORT_TRANSACTION_CMD;
    }

    /**
     * This command is used to read records from a record File.
     *
     * @param isoChainingEnabled
     * @param fileNumber
     * @param secondaryApplicationEnabled
     * @param recordNumber
     * @param recordCount
     * @return The command bytes
     */
    public static byte[] readRecordsCommand(boolean isoChainingEnabled, FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled, byte[] recordNumber, byte[] recordCount) {
        byte[] cmd;
        if (isoChainingEnabled) {
            // The file number is added without the 0x1F mask used for data files, so it must be
            // below 0x20 to keep bit 7 for the secondary flag.
            cmd = ByteHelper.concat(READ_RECORD_ISO_CHAINING_CMD, new byte[]{(byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + fileNumber.getValue())}, recordNumber, recordCount);
        } else {
            cmd = ByteHelper.concat(READ_RECORD_NATIVE_CHAINING_CMD, new byte[]{(byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + fileNumber.getValue())}, recordNumber, recordCount);

        }
        return cmd;
    }

    /**
     * This command is used to write data to a record file.
     *
     * @param isoChainingEnabled
     * @param fileNumber
     * @param secondaryApplicationEnabled
     * @param offset
     * @param length
     * @param data
     * @return The command bytes
     */
    public static byte[] writeRecordCommand(boolean isoChainingEnabled, FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled, byte[] offset, byte[] length, byte[] data) {
        byte[] cmd;
        // Same 3-byte little-endian length and zero-padding as writeDataCommand.
        int len = ByteHelper.bytesToIntLittleEndian(ByteHelper.concat(length, new byte[]{0x00}), 0);
        if (data.length < len) {
            data = ByteHelper.concat(data, new byte[len - data.length]);
        }
        if (isoChainingEnabled) {
            cmd = ByteHelper.concat(WRITE_RECORD_ISO_CHAINING_CMD, new byte[]{(byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + fileNumber.getValue())}, offset, length, data);
        } else {
            cmd = ByteHelper.concat(WRITE_RECORD_NATIVE_CHAINING_CMD, new byte[]{(byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + fileNumber.getValue())}, offset, length, data);
        }
        return cmd;
    }

    /**
     * This command is used to update a specific record in the record file with the data sent by the reader.
     *
     * @param isoChainingEnabled
     * @param fileNumber
     * @param secondaryApplicationEnabled
     * @param recordNumber
     * @param offset
     * @param length
     * @param data
     * @return The command bytes
     */
    public static byte[] updateRecordCommand(boolean isoChainingEnabled, FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled, byte[] recordNumber, byte[] offset, byte[] length, byte[] data) {
        byte[] cmd;
        // Same length reading and zero-padding as writeDataCommand. The record number comes before
        // the offset and the length.
        int len = ByteHelper.bytesToIntLittleEndian(ByteHelper.concat(length, new byte[]{0x00}), 0);
        if (data.length < len) {
            data = ByteHelper.concat(data, new byte[len - data.length]);
        }
        if (isoChainingEnabled) {
            cmd = ByteHelper.concat(UPDATE_RECORD_ISO_CHAINING_CMD, new byte[]{(byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + fileNumber.getValue())}, recordNumber, offset, length, data);
        } else {
            cmd = ByteHelper.concat(UPDATE_RECORD_NATIVE_CHAINING_CMD, new byte[]{(byte) ((((secondaryApplicationEnabled) ? 1 : 0) << 7) + fileNumber.getValue())}, recordNumber, offset, length, data);
        }
        return cmd;
    }

}
