package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.CardConfigurationCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.CommandHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.FileManagementCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.KeyManagementCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.authentication.Authentication;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.filemanagement.FileManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.filemanagement.FileManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.filemanagement.FileManagerProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.SecureMessaging;

/**
 * This is the shared DESFire manager. It checks card status bytes for wrapped and native frames
 * and builds command APDUs. The get...Command methods only return bytes and send nothing.
 * Authentication and file management are delegated to helpers created with this instance.
 */
public abstract class PiccManagerDesFireBase implements PiccManagerDesFire {

    /**
     * Enum for the communication modes.
     */
    public static enum COMMUNICATION_MODE_ENUM {

        /**
         * No CMAC and no crypto.
         */
        PLAIN((byte) 0x00),

        /**
         * CMAC only.
         */
        CMAC((byte) 0x01),

        /**
         * CMAC and Encryption.
         */
        FULL_PROTECTION((byte) 0x03);

        private final byte value;

        COMMUNICATION_MODE_ENUM(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Looks up a mode by its byte value. It returns null for any byte not listed, such as
         * 0x02, so callers must handle a null mode.
         */
        public static COMMUNICATION_MODE_ENUM getEnum(byte value) {
            for (COMMUNICATION_MODE_ENUM encryptionType : COMMUNICATION_MODE_ENUM.values()) {
                if (encryptionType.value == value) {
                    return encryptionType;
                }
            }
            return null;
        }
    }

    private final boolean cryptoEnabled;
    private final boolean cmacEnabled;

    private final Authentication authentication;
    private final FileManager fileManager;

    /**
     * Stays null until setAuthenticationMode is called.
     */
    private Authentication.AuthMode authenticationMode;
    /**
     * This class never changes the flag on its own; only setIsAuthenticated does.
     */
    private boolean isAuthenticated = false;

    /**
     * This is the maximum frame length used when the EV2 subclass splits unchained CMAC messages.
     * It stays 55 until setCardBufferSize is called.
     */
    private int cardBufferSize = 55;

    public PiccManagerDesFireBase(boolean cryptoEnabled, boolean cmacEnabled) {
        this.cryptoEnabled = cryptoEnabled;
        this.cmacEnabled = cmacEnabled;
        // Both helpers receive this while construction is still running. Fields declared in
        // subclasses are therefore not yet assigned when these constructors run.
        this.authentication = new Authentication(this);
        this.fileManager = new FileManagerBase(this);
    }

    /**
     * This command calls the getCurrentCardUid method of the Authentication class.
     *
     * @return the APDU response
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public ApduResponse getCurrentCardUid() throws DesFireException, NfcReaderCommunicationException {
        return authentication.getCurrentCardUid();
    }

    /**
     * This method getCardBufferSize returns the buffer size of the tag.
     *
     * @return the buffer size used in ISO-DEP transmission
     * @throws DesFireException if the buffer size could not be get
     */
    @Override
    public int getCardBufferSize() throws DesFireException {
        // Returns the stored value without asking the card, and nothing here throws.
        return this.cardBufferSize;
    }

    /**
     * This method setCardBufferSize stores the buffer size of the tag.
     *
     * @param bufferSize of the NFC tag
     * @throws DesFireException if the buffer size could not be set
     */
    @Override
    public void setCardBufferSize(int bufferSize) throws DesFireException {
        // No range check is made. The EV2 splitting loops stall with values that are too small:
        // wrapped frames need at least 2 and native frames at least 4.
        this.cardBufferSize = bufferSize;
    }

    /**
     * This method getter for the authentication mode.
     *
     * @return the authentication mode
     */
    @Override
    public Authentication.AuthMode getAuthenticationMode() {
        return authenticationMode;
    }

    /**
     * This method setter for the authentication mode
     *
     * @param authenticationMode which should be used for authentication
     */
    @Override
    public void setAuthenticationMode(Authentication.AuthMode authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    /**
     * This method returns if authenticated or not.
     *
     * @return true, if successfully authenticated
     */
    @Override
    public boolean isIsAuthenticated() {
        return this.isAuthenticated;
    }

    /**
     * This method setter for the isAuthenticated variable.
     *
     * @param isAuthenticated state
     */
    @Override
    public void setIsAuthenticated(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }

    /**
     * This command transmits a custom APDU command and returns the APDU response. If the status of the response is OPERATION_OK or
     * OPERATION_OK_2 the response is sent otherwise an DesFireException.
     *
     * @param command the APDU of the transaction
     * @return the APDU response
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public ApduResponse transmit(byte[] command) throws DesFireException, NfcReaderCommunicationException {
        byte[] response = sendAndReceive(command);
        // A wrapped response ends in two status bytes. The second-to-last must be 0x90 or 0x91 and
        // the last 0x00 or 0xAF, in any pairing. Because 0xAF is accepted, chained exchanges pass
        // here. A response shorter than two bytes ends in an index exception rather than a
        // DesFireException.
        if ((response[response.length - 2] == (byte) 0x91 || response[response.length - 2] == (byte) 0x90) &&
                (response[response.length - 1] == (byte) 0x00 || response[response.length - 1] == (byte) 0xAF)) {
            // false marks the response as wrapped, while transmitNative passes true.
            return new ApduResponse(response, false);
        } else {
            // The exception receives the last byte first and the one before it second. The message
            // text shows them in response order.
            throw new DesFireException(response[response.length - 1], response[response.length - 2],
                    "Different response as expected: " + ByteHelper.byteToHexString(response[response.length - 2]) + ByteHelper.byteToHexString(response[response.length - 1]));
        }
    }

    /**
     * This command transmits a native APDU command and returns the APDU response. If the status of the response is OPERATION_OK or
     * ADDITIONAL_DATA the response is sent otherwise an DesFireException.
     *
     * @param command the APDU of the transaction
     * @return the APDU response
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public ApduResponse transmitNative(byte[] command) throws DesFireException, NfcReaderCommunicationException {
        byte[] response = sendAndReceive(command);
        // Native responses carry their status in the first byte; only 0x00 and 0xAF are accepted.
        // An empty response ends in an index exception rather than a DesFireException.
        if ((response[0] == (byte) 0x00) || (response[0] == (byte) 0xAF)) {
            return new ApduResponse(response, true);
        } else {
            throw new DesFireException(response[0], "Different response as expected: " + ByteHelper.byteToHexString(response[0]));
        }
    }

    /**
     * This method calls the authenticate native method of the Authentication class.
     *
     * @param keyNumber of the picc key
     * @return the APDU response
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public ApduResponse authenticateNative(KeyManagerProperties.KeyNumber keyNumber) throws DesFireException, NfcReaderCommunicationException {
        // The native variant returns the card's response, while authenticateAes below returns
        // nothing and declares no reader exception.
        return authentication.authenticateNative(keyNumber);
    }

    /**
     * This method calls the authenticate AES method of the Authentication class.
     *
     * @param keyNumber of the picc key
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public void authenticateAes(KeyManagerProperties.KeyNumber keyNumber) throws DesFireException {
        authentication.authenticateAes(keyNumber);
    }

    /**
     * This method calls the authenticateEv1First method of the Authentication class.
     *
     * @param keyNumber of the picc key
     * @return the APDU response
     * @throws DesFireException if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public ApduResponse authenticateEv1FirstPart1(KeyManagerProperties.KeyNumber keyNumber) throws DesFireException, NfcReaderCommunicationException {
        return authentication.authenticateEv1First(keyNumber);
    }

    /**
     * This method createApplication creates a new DesFire application. It calls the createApplication method of the
     * FileManager.
     *
     * @param applicationId  to address the application
     * @param keySett1       this setting contains the settings on application level
     * @param keySett2       this setting contains the number of keys together with cryptographic method
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public void createApplication(byte[] applicationId, byte keySett1, byte keySett2) throws DesFireException, NfcReaderCommunicationException {
        // No ISO file ID or DF name is passed. The file manager only builds the command, so it is
        // sent here, wrapped as the other native commands are.
        transmit(CommandHelper.isoWrap(fileManager.createApplication(applicationId, keySett1, keySett2, null, null)));
    }

    /**
     * This command calls the createApplication method of the FileManager but returns the native command only.
     *
     * @param applicationId        to address the application
     * @param keySett1             this setting contains the settings on application level
     * @param keySett2             this setting contains the number of keys together with cryptographic method
     * @param keySett3             contains DFN, FID, ISO-Select options
     * @param aksVersion           application master key version
     * @param numberOfKeySets      contains the number of keys sets
     * @param maxKeySize           contains the maximum size of a key
     * @param applicationKeySetSettings contains the settings per key set
     * @param isoFileId            is the optional ISO file ID to use FID instead of DFID
     * @param isoDfName            is the optional DFName instead of DFID
     * @return the APDU command
     * @throws DesFireException             if the DESFire card returns an error response code
     */
    @Override
    public byte[] getCreateApplicationCommand(byte[] applicationId, byte keySett1, byte keySett2, byte keySett3, byte aksVersion, KeyManagerProperties.NumberOfKeySets numberOfKeySets,
                                              KeyManagerProperties.KeySetMaxKeySize maxKeySize, byte applicationKeySetSettings, byte[] isoFileId, byte[] isoDfName) throws DesFireException {
        // The extended form is used only when both the key set count and the maximum key size are
        // given. Otherwise keySett3, aksVersion and applicationKeySetSettings are ignored.
        if (numberOfKeySets != null && maxKeySize != null) {
            return fileManager.createApplication(applicationId, keySett1, keySett2, keySett3, aksVersion, numberOfKeySets, maxKeySize, applicationKeySetSettings, isoFileId, isoDfName);
        } else {
            return fileManager.createApplication(applicationId, keySett1, keySett2, isoFileId, isoDfName);
        }
    }

    /**
     * This command calls the deleteApplicationCommand method of the FileManagement class.
     *
     * @param applicationId to address the application
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getDeleteApplicationCommand(byte[] applicationId) throws DesFireException {
        return FileManagementCommands.deleteApplicationCommand(applicationId);
    }

    /**
     * This command calls the selectApplicationCommand method of the FileManagement class.
     *
     * @param applicationId          to address the application
     * @param secondaryApplicationId is the secondary application ID which is used by ISO 7816-4 SELECT FILE command
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getSelectApplicationCommand(byte[] applicationId, byte[] secondaryApplicationId) throws DesFireException {
        return FileManagementCommands.selectApplicationCommand(applicationId, secondaryApplicationId);
    }

    /**
     * This method getInitializeKeySetCommand calls the initializeKeySetCommand method of the KeyManagement class.
     *
     * @param keySetNumber             is the number of the key set in the application
     * @param secondApplicationEnabled set to true, if a second application should be used
     * @param keySetType               contains information about AES or DES
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getInitializeKeySetCommand(KeyManagerProperties.KeySet keySetNumber, boolean secondApplicationEnabled, KeyManagerProperties.EncryptionType keySetType) throws DesFireException {
        return KeyManagementCommands.initializeKeySetCommand(keySetNumber, secondApplicationEnabled, keySetType);
    }

    /**
     * This method getFinalizeKeySetCommand calls the finalizeKeySetCommand method of the KeyManagement class.
     *
     * @param keySetNumber             is the number of the key set in the application
     * @param secondApplicationEnabled set to true, if a second application should be used
     * @param keySetVersion            is the version of the key set
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getFinalizeKeySetCommand(KeyManagerProperties.KeySet keySetNumber, boolean secondApplicationEnabled, byte keySetVersion) throws DesFireException {
        return KeyManagementCommands.finalizeKeySetCommand(keySetNumber, secondApplicationEnabled, keySetVersion);
    }

    /**
     * This method getRollKeySetCommand calls the rollKeySetCommand method of the KeyManagement class.
     *
     * @param keySetNumber is the number of the key set in the application
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getRollKeySetCommand(KeyManagerProperties.KeySet keySetNumber) throws DesFireException {
        return KeyManagementCommands.rollKeySetCommand(keySetNumber);
    }

    /**
     * This command calls the getApplicationIdsCommand method of the FileManagement class.
     *
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getApplicationIdsCommand() throws DesFireException {
        return FileManagementCommands.getApplicationIdsCommand();
    }

    /**
     * This command calls the getDfNamesCommand method of the FileManagement class.
     *
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getDfNamesCommand() throws DesFireException {
        return FileManagementCommands.getDfNamesCommand();
    }

    /**
     * This method calls the createUnstructedFileCommand method of the FileManagementCommands class.
     *
     * @param backupEnabled                   activates the internal backup mechanism
     * @param fileNumber                      is the address of the file
     * @param isoFileId                       is the secondary address of the file in ISO format
     * @param secondaryApplicationEnabled     is a boolean for the second application
     * @param additionalAccessRightsEnabled   is a boolean for the Free Get File Settings
     * @param communicaionMode                sets the CommunicationMode (e.g. Plain, MACed)
     * @param readAccess                      sets the KeyNumber for reading
     * @param writeAccess                     sets the KeyNumber for writing
     * @param readWriteAccess                 sets the KeyNumber for read write
     * @param changeAccess                    sets the KeyNumber for changing the settings of the file
     * @param fileSize                        is the size of the file
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getCreateUnstructedFileCommand(boolean backupEnabled, FileManagerProperties.FileNumber fileNumber, byte[] isoFileId, boolean secondaryApplicationEnabled, boolean additionalAccessRightsEnabled,
                                                 COMMUNICATION_MODE_ENUM communicaionMode, KeyManagerProperties.KeyNumber readAccess, KeyManagerProperties.KeyNumber writeAccess,
                                                 KeyManagerProperties.KeyNumber readWriteAccess, KeyManagerProperties.KeyNumber changeAccess, byte[] fileSize) throws DesFireException {
        // The four key numbers are packed into access-rights bytes first and passed on as
        // fileOptions. The record-file builders below repeat this step.
        byte[] fileOptions = CommandHelper.fileAccessRights(readAccess, writeAccess, readWriteAccess, changeAccess);
        return FileManagementCommands.createUnstructedFileCommand(backupEnabled, fileNumber, isoFileId, secondaryApplicationEnabled, additionalAccessRightsEnabled, communicaionMode, fileOptions, fileSize);
    }

    /**
     * This command calls the createCyclicRecordFileCommand method of the FileManagementCommands class.
     *
     * @param fileNumber                    is the address of the file
     * @param isoFileId                     is the secondary address of the file in ISO format
     * @param secondaryApplicationEnabled   is a boolean for the second application
     * @param additionalAccessRightsEnabled is a boolean for the Free Get File Settings
     * @param communicaionMode              sets the CommunicationMode (e.g. Plain, MACed)
     * @param readAccess                    sets the KeyNumber for reading
     * @param writeAccess                   sets the KeyNumber for writing
     * @param readWriteAccess               sets the KeyNumber for read write
     * @param changeAccess                  sets the KeyNumber for changing the settings of the file
     * @param recordSize                    is the size of one record
     * @param maxNumberOfRecords            is the number of records in the file
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getCreateCyclicRecordFileCommand(byte fileNumber, byte[] isoFileId, boolean secondaryApplicationEnabled, boolean additionalAccessRightsEnabled,
                                                   COMMUNICATION_MODE_ENUM communicaionMode, KeyManagerProperties.KeyNumber readAccess, KeyManagerProperties.KeyNumber writeAccess,
                                                   KeyManagerProperties.KeyNumber readWriteAccess, KeyManagerProperties.KeyNumber changeAccess, byte[] recordSize, byte[] maxNumberOfRecords) throws DesFireException {
        byte[] fileOptions = CommandHelper.fileAccessRights(readAccess, writeAccess, readWriteAccess, changeAccess);
        return FileManagementCommands.createCyclicRecordFileCommand(fileNumber, isoFileId, secondaryApplicationEnabled, additionalAccessRightsEnabled, communicaionMode,
                fileOptions, recordSize, maxNumberOfRecords);
    }

    /**
     * This command calls the createLinearRecordFileCommand method of the FileManagement class.
     *
     * @param fileNumber                    is the address of the file
     * @param isoFileId                     is the secondary address of the file in ISO format
     * @param secondaryApplicationEnabled   is a boolean for the second application
     * @param additionalAccessRightsEnabled is a boolean for the Free Get File Settings
     * @param communicaionMode              sets the CommunicationMode (e.g. Plain, MACed)
     * @param readAccess                    sets the KeyNumber for reading
     * @param writeAccess                   sets the KeyNumber for writing
     * @param readWriteAccess               sets the KeyNumber for read write
     * @param changeAccess                  sets the KeyNumber for changing the settings of the file
     * @param recordSize                    is the size of one record
     * @param maxNumberOfRecords            is the number of records in the file
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getCreateLinearRecordFileCommand(byte fileNumber, byte[] isoFileId, boolean secondaryApplicationEnabled, boolean additionalAccessRightsEnabled,
                                                   COMMUNICATION_MODE_ENUM communicaionMode, KeyManagerProperties.KeyNumber readAccess, KeyManagerProperties.KeyNumber writeAccess,
                                                   KeyManagerProperties.KeyNumber readWriteAccess, KeyManagerProperties.KeyNumber changeAccess, byte[] recordSize, byte[] maxNumberOfRecords) throws DesFireException {
        byte[] fileOptions = CommandHelper.fileAccessRights(readAccess, writeAccess, readWriteAccess, changeAccess);
        return FileManagementCommands.createLinearRecordFileCommand(fileNumber, isoFileId, secondaryApplicationEnabled, additionalAccessRightsEnabled, communicaionMode, fileOptions,
                recordSize, maxNumberOfRecords);
    }

    /**
     * This command calls the deleteFileCommand method of the FileManagement class.
     *
     * @param fileNumber                    is the address of the file
     * @param secondaryApplicationEnabled   is a boolean for the second application
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getDeleteFileCommand(FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled) throws DesFireException {
        return FileManagementCommands.deleteFileCommand(fileNumber, secondaryApplicationEnabled);
    }

    /**
     * This command calls the getFileIdsCommand method of the FileManagement class.
     *
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getFileIdsCommand() throws DesFireException {
        return FileManagementCommands.getFileIdsCommand();
    }

    /**
     * This command calls the getIsoFileIdsCommand method of the FileManagement class.
     *
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getIsoFileIdsCommand() throws DesFireException {
        return FileManagementCommands.getIsoFileIdsCommand();
    }

    /**
     * This command calls the readDataCommand method of the FileManagement class.
     *
     * @param isoChainingEnabled            set to true, if ISO chaining should be used
     * @param fileNumber                    is the number of the file within the application
     * @param secondaryApplicationEnabled   is a boolean for the second application
     * @param offset                        is the offset of the data in the file
     * @param length                        is the length of the data to read
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getReadDataCommand(boolean isoChainingEnabled, FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled, byte[] offset, byte[] length) throws DesFireException {
        return FileManagementCommands.readDataCommand(isoChainingEnabled, fileNumber, secondaryApplicationEnabled, offset, length);
    }

    /**
     * This command calls the writeDataCommand method of the FileManagement class.
     *
     * @param isoChainingEnabled            set to true, if ISO chaining should be used
     * @param fileNumber                    is the number of the file within the application
     * @param secondaryApplicationEnabled   is a boolean for the second application
     * @param offset                        is the offset of the data in the file
     * @param length                        is the length of the data
     * @param data                          is the data to write to the file
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getWriteDataCommand(boolean isoChainingEnabled, FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled, byte[] offset, byte[] length, byte[] data) throws DesFireException {
        return FileManagementCommands.writeDataCommand(isoChainingEnabled, fileNumber, secondaryApplicationEnabled, offset, length, data);
    }

    /**
     * This command calls the commitTransactionCommand method of the FileManagement class.
     *
     * @param returnTmcAndTmv set to true, if a TMC and TMV should be returned
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getCommitTransactionCommand(boolean returnTmcAndTmv) throws DesFireException {
        return FileManagementCommands.commitTransactionCommand(returnTmcAndTmv);
    }

    /**
     * This command calls the abortTransactionCommand method of the FileManagement class.
     *
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getAbortTransactionCommand() throws DesFireException {
        return FileManagementCommands.abortTransactionCommand();
    }

    /**
     * This command calls the readRecordsCommand method of the FileManagement class.
     *
     * @param isoChainingEnabled            set to true, if ISO chaining should be used
     * @param fileNumber                    is the number of the file within the application
     * @param secondaryApplicationEnabled   is a boolean for the second application
     * @param recordNumber                  is the number of the record to read
     * @param recordCount                   is the number of records
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getReadRecordsCommand(boolean isoChainingEnabled, FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled, byte[] recordNumber, byte[] recordCount) throws DesFireException {
        return FileManagementCommands.readRecordsCommand(isoChainingEnabled, fileNumber, secondaryApplicationEnabled, recordNumber, recordCount);
    }

    /**
     * This command calls the writeRecordCommand method of the FileManagement class.
     *
     * @param isoChainingEnabled            set to true, if ISO chaining should be used
     * @param fileNumber                    is the number of the file within the application
     * @param secondaryApplicationEnabled   is a boolean for the second application
     * @param offset                        is the offset of the data in the file
     * @param length                        is the length of the data
     * @param data                          is the data to write in the file
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getWriteRecordCommand(boolean isoChainingEnabled, FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled, byte[] offset, byte[] length, byte[] data) throws DesFireException {
        return FileManagementCommands.writeRecordCommand(isoChainingEnabled, fileNumber, secondaryApplicationEnabled, offset, length, data);
    }

    /**
     * This command calls the updateRecordCommand method of the FileManagement class.
     *
     * @param isoChainingEnabled            set to true, if ISO chaining should be used
     * @param fileNumber                    is the number of the file within the application
     * @param secondaryApplicationEnabled   is a boolean for the second application
     * @param recordNumber                  is the number of the record
     * @param offset                        is the offset of the data in the file
     * @param length                        is the length of the data
     * @param data                          is the data to write in the file
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getUpdateRecordCommand(boolean isoChainingEnabled, FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled, byte[] recordNumber, byte[] offset, byte[] length, byte[] data) throws DesFireException {
        return FileManagementCommands.updateRecordCommand(isoChainingEnabled, fileNumber, secondaryApplicationEnabled, recordNumber, offset, length, data);
    }

    /**
     * This command calls the getSetCardConfigurationCommand method of the CardConfigurationCommands class.
     *
     * @param option option parameter used to describe the configuration option
     * @param settings the settings to change
     * @return      the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getSetCardConfigurationSettingsCommand(byte option, byte[] settings) throws DesFireException {
        return CardConfigurationCommands.getSetCardConfigurationCommand(option, settings);
    }

    /**
     * This command calls the getFileSettingsCommand method of the FileManagement class.
     *
     * @param fileNumber                    is the address of the file
     * @param secondaryApplicationEnabled   is a boolean for the second application
     * @return      the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getFileSettingsCommand(FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled) throws DesFireException {
        return FileManagementCommands.getFileSettingsCommand(fileNumber, secondaryApplicationEnabled);
    }

    /**
     * This command calls the getFileChangeSettingsCommand method of the FileManagement class.
     *
     * @param fileNumber                    is the address of the file
     * @param secondaryApplicationEnabled   is a boolean for the second application
     * @param commMode                      is the new CommunicationMode
     * @param readKey                       is the new KeyNumber for reading access
     * @param writeKey                      is the new KeyNumber for writing access
     * @param rwKey                         is the new KeyNumber for read write access
     * @param changeKey                     is the new KeyNumber for change access
     * @return      the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getFileChangeSettingsCommand(FileManagerProperties.FileNumber fileNumber, boolean secondaryApplicationEnabled, SecureMessaging.CommunicationMode commMode,
                                               KeyManagerProperties.KeyNumber readKey, KeyManagerProperties.KeyNumber writeKey, KeyManagerProperties.KeyNumber rwKey, KeyManagerProperties.KeyNumber changeKey) throws DesFireException {
        // commMode here is a SecureMessaging.CommunicationMode, not the COMMUNICATION_MODE_ENUM
        // used by the create-file commands.
        return FileManagementCommands.getFileChangeSettingsCommand(fileNumber, secondaryApplicationEnabled, commMode, readKey, writeKey, rwKey, changeKey);
    }
}
