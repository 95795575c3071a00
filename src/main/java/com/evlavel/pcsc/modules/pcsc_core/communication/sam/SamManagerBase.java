package com.evlavel.pcsc.modules.pcsc_core.communication.sam;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.helper.helpers.crypto.CMACHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFireBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduCommand;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.GenericCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.PiccCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.authentication.Authentication;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.authentication.LockUnlock;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.KeyManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.KeyManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KeyEntry;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KucEntry;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.offline.OfflineKeyManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.offline.OfflineKeyManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.DesFirePiccFileManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.DesFirePiccKeyManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.mfplus.MfPlusPiccAuthentication;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.mfplus.MfPlusPiccDataManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.mfplus.MfPlusPiccKeyManager;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

/**
 * This is the shared SAM manager. It holds the session state, sends every command through
 * sendAndReceive and checks the SAM status word. SAM authentication, key, offline and PICC
 * operations are delegated to helpers created with this instance; the key manager is set by the
 * subclass.
 */
public abstract class SamManagerBase implements SamManager {

    /**
     * Host communication mode, sent as a byte in the host authentication command.
     */
    public static enum HostMode {
        PLAIN((byte) 0x00),
        MAC((byte) 0x01),
        FULL((byte) 0x02);

        private final byte value;

        HostMode(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    public static enum EncryptionProtocol {
        TDEA,
        AES
    }

    public static enum SamVersionEnum {
        NONE,
        AV2,
        AV3
    }

    /**
     * Which parts of one exchange get host protection. The low nibble holds four flags: 0x08 MAC
     * on the command, 0x04 command encrypted, 0x02 MAC on the response, 0x01 response encrypted.
     * For example, SM0B protects the command by MAC and the response by MAC and encryption.
     */
    public static enum HostSecureMessagingProperties {
        SM00((byte) 0x00),
        SM02((byte) 0x02),
        SM03((byte) 0x03),
        SM08((byte) 0x08),
        SM0A((byte) 0x0A),
        SM0B((byte) 0x0B),
        SM0C((byte) 0x0C),
        SM0E((byte) 0x0E),
        SM0F((byte) 0x0F);

        private final byte value;

        HostSecureMessagingProperties(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    private final boolean cryptoEnabled;
    private final boolean cmacEnabled;

    private final Authentication authentication;
    private final LockUnlock lockUnlock;
    private final OfflineKeyManager offlineKeyManager;
    private final DesFirePiccKeyManager desFirePiccKeyManager;
    private final DesFirePiccFileManager desFirePiccFileManager;
    private final MfPlusPiccAuthentication mfPlusPiccAuthentication;
    private final MfPlusPiccKeyManager mfPlusPiccKeyManager;
    private final MfPlusPiccDataManager mfPlusPiccDataManager;

    /**
     * Stays null until the subclass calls setKeyManagement.
     */
    private KeyManager keyManagement;

    private byte[] sessionKey;
    private byte[] sessionKeyMac;
    private byte[] transactionIdentifier;
    private byte[] hostSessionKey;
    private byte[] hostSessionMacKey;
    private int hostCommandCounter = 0;
    private HostMode hostMode = HostMode.PLAIN;
    private short commandCounter = 0;
    private short changeCounter = 0;

    public SamManagerBase(boolean cryptoEnabled, boolean cmacEnabled) {
        this.cryptoEnabled = cryptoEnabled;
        this.cmacEnabled = cmacEnabled;
        // The helpers receive this while construction is still running. They only keep the
        // reference, so nothing declared in a subclass is read here.
        this.authentication = new Authentication(this);
        this.lockUnlock = new LockUnlock(this);
        this.offlineKeyManager = new OfflineKeyManagerBase(this);
        this.desFirePiccKeyManager = new DesFirePiccKeyManager(this);
        this.desFirePiccFileManager = new DesFirePiccFileManager(this);
        this.mfPlusPiccAuthentication = new MfPlusPiccAuthentication(this);
        this.mfPlusPiccKeyManager = new MfPlusPiccKeyManager(this);
        this.mfPlusPiccDataManager = new MfPlusPiccDataManager(this);
    }

    public KeyManager getKeyManagement() {
        return keyManagement;
    }

    public void setKeyManagement(KeyManager keyManagement) {
        this.keyManagement = keyManagement;
    }

    @Override
    public boolean isCryptoEnabled() {
        return cryptoEnabled;
    }

    @Override
    public boolean isCmacEnabled() {
        return cmacEnabled;
    }

    @Override
    public byte[] getSessionKey() {
        return sessionKey;
    }

    @Override
    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    @Override
    public byte[] getSessionKeyMac() {
        return sessionKeyMac;
    }

    @Override
    public void setSessionKeyMac(byte[] sessionKeyMac) {
        this.sessionKeyMac = sessionKeyMac;
    }

    @Override
    public byte[] getTrasactionIdentifier() {
        return transactionIdentifier;
    }

    @Override
    public void setTrasactionIdentifier(byte[] transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    @Override
    public byte[] getHostSessionKey() {
        return hostSessionKey;
    }

    @Override
    public void setHostSessionKey(byte[] hostSessionKey) {
        this.hostSessionKey = hostSessionKey;
    }

    @Override
    public byte[] getHostSessionMacKey() {
        return hostSessionMacKey;
    }

    @Override
    public void setHostSessionMacKey(byte[] hostSessionMacKey) {
        this.hostSessionMacKey = hostSessionMacKey;
    }

    @Override
    public int getHostCommandCounter() {
        return hostCommandCounter;
    }

    @Override
    public void setHostCommandCounter(int hostCommandCounter) {
        this.hostCommandCounter = hostCommandCounter;
    }

    @Override
    public HostMode getHostMode() {
        return hostMode;
    }

    @Override
    public void setHostMode(HostMode hostMode) {
        this.hostMode = hostMode;
    }

    @Override
    public short getCommandCounter() throws SamException {
        return commandCounter;
    }

    @Override
    public void setCommandCounter(short commandCounter) throws SamException {
        this.commandCounter = commandCounter;
    }

    /**
     * Nothing in this class changes the change counter; only setChangeCounter does.
     */
    @Override
    public short getChangeCounter() {
        return changeCounter;
    }

    @Override
    public void setChangeCounter(short changeCounter) {
        this.changeCounter = changeCounter;
    }

    /**
     * The key entry number is sent as key reference and the activation key version as key version.
     */
    @Override
    public void authenticate(EncryptionProtocol encryptionProtocol, byte[] activationKey, byte activationKeyVersion,
                             byte desiredKeyEntryNumber, HostMode hostMode) throws SamException, NfcReaderCommunicationException {
        if (encryptionProtocol == EncryptionProtocol.AES) {
            authentication.authenticateWithAES(activationKey, desiredKeyEntryNumber, activationKeyVersion, hostMode);
        } else {
            // TDEA authentication has no host mode; it always leaves the mode PLAIN.
            authentication.authenticateWithTdea(activationKey, desiredKeyEntryNumber, activationKeyVersion);
        }
    }

    /**
     * false ends every authentication, true only the PICC authentication.
     */
    @Override
    public void killAuthentication(boolean piccOnly) throws SamException, NfcReaderCommunicationException {
        authentication.killAuthentication(piccOnly);
    }

    /**
     * Sent without host protection, so it also works before any authentication.
     */
    @Override
    public byte[] getVersion() throws SamException, NfcReaderCommunicationException {
        return transmit(new ApduCommand(SamManager.getVersionCommand()), HostSecureMessagingProperties.SM00).getData();
    }

    /**
     * The command is header plus Le, built field by field: parsing the bytes would read an Le
     * above 1 as an Lc without data.
     */
    @Override
    public byte[] getRandomNumber(byte length) throws SamException, NfcReaderCommunicationException {
        byte[] cmd = GenericCommands.getRandomApduCommand(length);
        ApduCommand apduCommand = new ApduCommand(cmd[0], cmd[1], cmd[2], cmd[3], null, null, cmd[4]);
        return transmit(apduCommand, HostSecureMessagingProperties.SM0A).getData();
    }

    @Override
    public void unlock(byte[] unlockKey, byte unlockKeyVersion, byte recipe) throws SamException, NfcReaderCommunicationException {
        lockUnlock.unLock(unlockKey, unlockKeyVersion, recipe);
    }

    @Override
    public void lock(byte[] lockKey, byte lockKeyVersion, byte recipe) throws SamException, NfcReaderCommunicationException {
        lockUnlock.lock(lockKey, lockKeyVersion, recipe);
    }

    @Override
    public void changeMasterKeyTdea2Aes(KeyEntry masterKeyData) throws SamException, NfcReaderCommunicationException {
        keyManagement.changeMasterKeyTdea2Aes(masterKeyData);
    }

    @Override
    public KeyEntry getKeyEntry(byte keyEntryNumber) throws SamException, NfcReaderCommunicationException {
        return keyManagement.getKeyEntry(keyEntryNumber);
    }

    @Override
    public void changeKucEntry(KucEntry kucEntry) throws SamException, NfcReaderCommunicationException {
        keyManagement.changeKucEntry(kucEntry);
    }

    @Override
    public KucEntry getKucEntry(SamKeyUsageCounterLocation keyUsageCounterNumber) throws SamException, NfcReaderCommunicationException {
        return keyManagement.getKucEntry(keyUsageCounterNumber);
    }

    @Override
    public void disableKeyEntry(byte keyEntryNumber) throws SamException, NfcReaderCommunicationException {
        keyManagement.disableKeyEntry(keyEntryNumber);
    }

    @Override
    public void deriveKey(byte keyEntryNumber, byte keyVersion, KeyManagerBase.RamKeyEntryNumber ramKeyEntryNumber,
                          byte[] diversificationData) throws SamException, NfcReaderCommunicationException {
        keyManagement.deriveKey(keyEntryNumber, keyVersion, ramKeyEntryNumber, diversificationData);
    }

    /**
     * data is the diversification input; null activates the key without diversification.
     */
    @Override
    public void activateOffline(byte keyEntryNumber, byte keyEntryVersion, byte[] data) throws SamException, NfcReaderCommunicationException {
        offlineKeyManager.activateOfflineKey(keyEntryNumber, keyEntryVersion, data);
    }

    @Override
    public byte[] decryptOffline(byte[] data, boolean finishDecryptOffline) throws SamException, NfcReaderCommunicationException {
        return offlineKeyManager.decryptOffline(data, finishDecryptOffline);
    }

    @Override
    public byte[] encryptOffline(byte[] data, boolean finishEncryptOffline) throws SamException, NfcReaderCommunicationException {
        return offlineKeyManager.encryptOffline(data, finishEncryptOffline);
    }

    /**
     * No command is defined for this form.
     */
    @Override
    public void changeKeyEntryOffline(byte keyEntryNumber, boolean keyPartOne, boolean keyPartTwo, boolean captureKeyType,
                                      boolean deleteKey, boolean disableKey, boolean enableKey, byte[] keyData)
            throws SamException, NfcReaderCommunicationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The form with an update flag per part of an offline key entry. The offline key manager does
     * not support it yet and throws UnsupportedOperationException.
     */
    public void changeKeyEntryOffline(byte keyEntryNumber, boolean updateKeyVa, boolean updateKeyVb, boolean updateKeyVc,
                                      boolean updateDesfireApp, boolean updateChangeKeyEntry, boolean updateKucKeyEntry,
                                      boolean updateSettings, byte[] encryptedData) throws SamException, NfcReaderCommunicationException {
        offlineKeyManager.changeKeyEntryOffline(keyEntryNumber, updateKeyVa, updateKeyVb, updateKeyVc, updateDesfireApp,
                updateChangeKeyEntry, updateKucKeyEntry, updateSettings, encryptedData);
    }

    /**
     * signature is the complete command APDU, header included, and is sent as it is.
     */
    @Override
    public void changeKeyEntryOffline(byte[] signature) throws SamException, NfcReaderCommunicationException {
        offlineKeyManager.changeKeyEntryOffline(signature);
    }

    /**
     * The arguments go to the command builder as last frame flag, MFP truncation flag and MAC
     * size. The MAC is only sent with the last frame. SM0B as in the secure messaging helper.
     */
    @Override
    public void verifyMac(boolean lastFrameEnabled, boolean mfpTruncationEnabled, byte macSize, byte[] data, byte[] mac)
            throws SamException, NfcReaderCommunicationException {
        transmit(new ApduCommand(PiccCommands.verifyMacCommand(lastFrameEnabled, mfpTruncationEnabled, macSize, data, mac)),
                HostSecureMessagingProperties.SM0B);
    }

    /**
     * The arguments go to the command builder as last frame flag, MFP truncation flag and MAC
     * size. The MAC is returned with the last frame. SM0C as in the secure messaging helper.
     */
    @Override
    public byte[] generateMac(boolean lastFrameEnabled, boolean mfpTruncationEnabled, byte macSize, byte[] data)
            throws SamException, NfcReaderCommunicationException {
        return transmit(new ApduCommand(PiccCommands.generateMacCommand(lastFrameEnabled, mfpTruncationEnabled, macSize, data)),
                HostSecureMessagingProperties.SM0C).getData();
    }

    @Override
    public byte[] changeDesFirePiccKey(byte oldPiccKeyNumberOnSam, byte oldPiccKeyVersionOnSam, byte newPiccKeyNumberOnSam, byte newPiccKeyVersionOnSam,
                                       byte keyNumberOnPicc, Byte keySetNumber, boolean av2DiversificationMethodEnabled, boolean oneRoundEncryptionOldKeyEnabled, boolean oneRoundEncryptionNewKeyEnabled,
                                       boolean diversificationCurrentKeyEnabled, boolean diversificationNewKeyEnabled, boolean includeKeyTypeEnabled, boolean piccTargetEqualPiccAuthenticated, byte[] diversificationInput)
            throws SamException, NfcReaderCommunicationException {
        // Passed in order as old key number and version on the SAM, new key number and version on
        // the SAM, key number on the PICC, key set, then the seven flags and the diversification
        // input.
        return desFirePiccKeyManager.changePiccKeyPart1(oldPiccKeyNumberOnSam, oldPiccKeyVersionOnSam, newPiccKeyNumberOnSam, newPiccKeyVersionOnSam,
                keyNumberOnPicc, keySetNumber, av2DiversificationMethodEnabled, oneRoundEncryptionOldKeyEnabled, oneRoundEncryptionNewKeyEnabled, diversificationCurrentKeyEnabled, diversificationNewKeyEnabled, includeKeyTypeEnabled, piccTargetEqualPiccAuthenticated, diversificationInput);
    }

    @Override
    public byte[] createTransactionMacFile(byte keyNumberOnSam, byte keyVersionOnSam, byte fileNumber,
                                           PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM fileOptions,
                                           byte[] accessRights, byte[] diversificationInput) throws SamException, NfcReaderCommunicationException {
        // Passed in order as key number and version on the SAM, file number, communication mode,
        // access rights and diversification input.
        return desFirePiccFileManager.createTransactionMacFile(keyNumberOnSam, keyVersionOnSam,
                fileNumber, fileOptions, accessRights, diversificationInput);
    }

    @Override
    public byte[] authenticateMfPlusPiccPart1(byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge, byte[] diversificationInput,
                                              boolean authenticateFirst, MfPlusPiccAuthentication.SecureLevel secureLevel)
            throws SamException, NfcReaderCommunicationException {
        // Passed in order as key number and version on the SAM, PICC challenge, diversification
        // input and first-authentication flag.
        return mfPlusPiccAuthentication.authenticateMfPlus(keyEntryNumber, keyEntryVersion, piccChallenge, diversificationInput, authenticateFirst, secureLevel);
    }

    @Override
    public byte[] authenticateMfPlusPiccPart2(byte[] piccResponse) throws SamException, NfcReaderCommunicationException {
        return mfPlusPiccAuthentication.authenticateMfPlusPart2(piccResponse);
    }

    @Override
    public byte[] changeMfPlusPiccKeyPart1(byte[] keyNumberOnPicc, byte keyNumberOnSam, byte keyVersionOnSam, byte[] diversification, boolean macOnResponseEnabled)
            throws SamException, NfcReaderCommunicationException {
        // Passed in order as key number on the PICC, key number and version on the SAM,
        // diversification input and MAC-on-response flag.
        return mfPlusPiccKeyManager.changePiccKeyPart1(keyNumberOnPicc, keyNumberOnSam, keyVersionOnSam, diversification, macOnResponseEnabled);
    }

    @Override
    public byte[] changeMfPlusPiccKeyPart2(byte[] responseChallenge) throws SamException, NfcReaderCommunicationException {
        return mfPlusPiccKeyManager.changePiccKeyPart2(responseChallenge);
    }

    @Override
    public byte[] combinedRead(MfPlusPiccDataManager.CombinedReadType combinedReadType, boolean lastFrameEnabled, byte[] data)
            throws SamException, NfcReaderCommunicationException {
        return mfPlusPiccDataManager.combinedRead(combinedReadType, lastFrameEnabled, data);
    }

    @Override
    public byte[] combinedWrite(MfPlusPiccDataManager.CombinedWriteType combinedWriteType, boolean skipPlainDataInResponseEnabled, byte[] data)
            throws SamException, NfcReaderCommunicationException {
        return mfPlusPiccDataManager.combinedWrite(combinedWriteType, skipPlainDataInResponseEnabled, data);
    }

    /**
     * ev2Enabled is not used: the Ultralight command never selects EV2. The other arguments go to
     * the builder as key number and version on the SAM, PICC challenge, diversification input and
     * first-authentication flag. Sent with SM0C like the first DESFire step; the subclasses route
     * part 2 to the DESFire part 2.
     */
    @Override
    public byte[] authenticateUltralightPicc(boolean ev2Enabled, byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge, byte[] diversificationInput, boolean authenticateFirst)
            throws SamException, NfcReaderCommunicationException {
        return transmit(new ApduCommand(PiccCommands.authenticateUltralightCommand(keyEntryNumber, keyEntryVersion, piccChallenge, diversificationInput, authenticateFirst)),
                HostSecureMessagingProperties.SM0C).getData();
    }

    /**
     * PLAIN leaves the command unchanged, as do properties without the command MAC flag. Otherwise
     * the command gets an 8-byte CMAC under the host session MAC key. Host encryption (FULL) is
     * not supported.
     */
    @Override
    public ApduCommand applyHostSecureMessaging(ApduCommand apduCommand, HostSecureMessagingProperties properties) throws SamException {
        if (hostMode == HostMode.PLAIN || (properties.getValue() & 0x08) == 0) {
            return apduCommand;
        }
        if (hostMode == HostMode.FULL && (properties.getValue() & 0x05) != 0) {
            throw new SamException("Host encryption is not supported.");
        }
        // The CMAC is only serialised behind data, so a command without data gets an empty one.
        if (apduCommand.getLc() == null) {
            apduCommand.setLc((byte) 0x00);
        }
        apduCommand.setCmac(CMACHelper.getCMAC(hostSessionMacKey, apduCommand.getBytes(), false));
        return apduCommand;
    }

    /**
     * PLAIN leaves the response unchanged, as do properties without the response MAC flag.
     * Otherwise the trailing 8-byte CMAC is dropped from the response data.
     */
    @Override
    public ApduResponse removeHostSecureMessaging(ApduResponse apduResponse, HostSecureMessagingProperties properties) {
        if (hostMode != HostMode.PLAIN && (properties.getValue() & 0x02) != 0 && apduResponse.getData() != null) {
            apduResponse.removeCmac();
        }
        return apduResponse;
    }

    /**
     * Applies host secure messaging, sends the command and removes host secure messaging from the
     * response.
     */
    @Override
    public ApduResponse transmit(ApduCommand command, HostSecureMessagingProperties secureMessagingProperties)
            throws SamException, NfcReaderCommunicationException {
        ApduResponse apduResponse = transmitData(applyHostSecureMessaging(command, secureMessagingProperties));
        return removeHostSecureMessaging(apduResponse, secureMessagingProperties);
    }

    /**
     * Sends the command as it is. The status must be 90 00, or 90 AF for more frames; any other
     * status throws SamException carrying it. A null reply is the transport's error.
     */
    @Override
    public ApduResponse transmitData(ApduCommand command) throws SamException, NfcReaderCommunicationException {
        byte[] response = sendAndReceive(command.getBytes());
        if (response == null) {
            throw new NfcReaderCommunicationException("No response from SAM.");
        }
        ApduResponse apduResponse = new ApduResponse(response);
        byte[] status = apduResponse.getStatus();
        if (status[0] == (byte) 0x90 && (status[1] == (byte) 0x00 || status[1] == (byte) 0xAF)) {
            return apduResponse;
        }
        throw new SamException(status, "Different response as expected: " + ByteHelper.byteArrayToHexString(status));
    }
}
