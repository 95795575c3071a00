package com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduCommand;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.KeyManagerCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KeyEntry;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

/**
 * The type Key manager av 3 - provide the access to the key management.
 */
public class KeyManagerAv3 extends KeyManagerBase {

    private static Logger LOGGER;

    /**
     * Instantiates a new Key manager av 3.
     *
     * @param samManager the sam manager
     */
    public KeyManagerAv3(SamManager samManager) {
        super(samManager);
    }

    @Override
    public void changeMasterKeyTdea2Aes(KeyEntry keyEntry) throws SamException {
        // The master key is treated as already in AES mode, so this always throws and nothing is
        // sent to the SAM.
        throw new SamException("SAM AV3 master key already in AES encryption mode.");
    }

    /**
     * Sends the entry without any checks; the typed change methods below validate first and then
     * delegate here. Writes to key entries use SM0E, reads use SM0B and dumps use SM0F.
     */
    @Override
    public void changeKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        // wrap to the apdu command
        ApduCommand apduCommand = new ApduCommand(KeyManagerCommands.changeKeyEntryApduCommandAv3(keyEntry));

        // debug
        LOGGER.debug("apdu:" + ByteHelper.byteArrayToHexString(apduCommand.getBytes()));

        // send it to the reader
        getSamManager().transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0E);
    }

    /**
     * Both checks run before anything is transmitted, so a rejected entry leaves the SAM
     * unchanged. The encryption rule is checked first, then the flags, then the key type, so only
     * the first broken rule is reported.
     */
    @Override
    public void changeHostKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        // check the settings - below only AES-128, AES-192 and AES-256 encryption type are possible
        checkSettings4HostKey(keyEntry);
        checkExtendedSettings4HostKey(keyEntry);

        // send it to the reader
        changeKeyEntry(keyEntry);
    }

    /**
     * Checks some host mode key entry setting restrictions.
     *
     * @param keyEntry the key entry
     * @throws SamException the sam exception
     */
    private void checkSettings4HostKey(KeyEntry keyEntry) throws SamException {
        // Any other encryption type, including the TDEA ones, is rejected for host keys.
        if ((keyEntry.getEncryption() != KeyEntry.EncryptionType.AES128) &&
                (keyEntry.getEncryption() != KeyEntry.EncryptionType.AES192) && (keyEntry.getEncryption() != KeyEntry.EncryptionType.AES256)) {
            throw new SamException("Wrong encryption selected. Host mode supports only AES-128, AES-192 and AES-256.");
        }
        // All seven flags must be false. A single true flag rejects the entry.
        if (keyEntry.isDumpSessionKeyEnabled() || keyEntry.isKeepIvEnabled() || keyEntry.isWriteKey2PiccDisabled() ||
                keyEntry.isDecryptionDisabled() || keyEntry.isEncryptionDisabled() || keyEntry.isVeryfyMacDisabled() ||
                keyEntry.isGenerateMacDisabled()) {
            throw new SamException("Dump Session key, keep Iv Enabled, writeKey2Picc, decryption disable, encryption disable, verify mac disable and " +
                    "generate mac disable have to be set to false for host key.");
        }
    }

    /**
     * Checks some host mode key entry settings restrictions.
     *
     * @param keyEntry the key entry
     * @throws SamException the sam exception
     */
    private void checkExtendedSettings4HostKey(KeyEntry keyEntry) throws SamException {
        if (keyEntry.getKeyType() != KeyEntry.KeyType.HOSTKEY) {
            throw new SamException("Key type has to be set to host key.");
        }
        // Host keys may not be dumped or diversified, and may not be bound to the internal host in
        // any way.
        if (keyEntry.isDumpKeyEnabled() || keyEntry.isDiversificationEnabled() ||
                keyEntry.isForceUsageByInternalHostEnabled() || keyEntry.isForceSessionUsageByInternalHost() ||
                keyEntry.isDumpSecretKeyByInternalHostEnabled() || keyEntry.isDumpSessionKeyByInternalHostEnabled()) {
            throw new SamException("Dump secret key, diversification, force usage by interanl host, force session usage by internal host, " +
                    "allow secret key dump by internal host and allow session key dump by internal host have to be set to false for host key.");
        }
    }

    /**
     * Uses the same order as host keys. The encryption and flag rules are checked before the key
     * type.
     */
    @Override
    public void changeOfflineChangeKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        // check the settings - below only AES-128, AES-192 and AES-256 encryption type are possible
        checkSettings4OfflineChangeKey(keyEntry);
        checkExtendedSettings4OfflineChangeKey(keyEntry);

        // send it to the reader
        changeKeyEntry(keyEntry);
    }

    /**
     * Checks some offline change key mode key entry settings restrictions.
     *
     * @param keyEntry the key entry
     * @throws SamException the sam exception
     */
    private void checkSettings4OfflineChangeKey(KeyEntry keyEntry) throws SamException {
        if ((keyEntry.getEncryption() != KeyEntry.EncryptionType.AES128) && (keyEntry.getEncryption() != KeyEntry.EncryptionType.AES192) && (keyEntry.getEncryption() != KeyEntry.EncryptionType.AES256)) {
            throw new SamException("Wrong encryption selected. Offline change keys mode supports only AES-128, AES-192 and AES-256.");
        }
        // Unlike host keys, the program logic, host authenticate and lock key flags are also
        // forbidden here.
        if (keyEntry.isDumpSessionKeyEnabled() || keyEntry.isKeepIvEnabled() || keyEntry.isPlKeyEnabled() || keyEntry.isAuthKeyEnabled() || keyEntry.isLockKeyEnabled() ||
                keyEntry.isWriteKey2PiccDisabled() || keyEntry.isDecryptionDisabled() || keyEntry.isEncryptionDisabled() || keyEntry.isVeryfyMacDisabled() ||
                keyEntry.isGenerateMacDisabled()) {
            throw new SamException("Dump session key, keep IV, program logic key, host authenticate, lock key, writeKey2Picc, decryption disable, " +
                    "encryption disable, verify mac disable and generate mac disable have to be set to false for offline change key.");
        }
    }

    /**
     * Checks some offline change key mode key entry settings restrictions.
     *
     * @param keyEntry the key entry
     * @throws SamException the sam exception
     */
    private void checkExtendedSettings4OfflineChangeKey(KeyEntry keyEntry) throws SamException {
        if (keyEntry.getKeyType() != KeyEntry.KeyType.OFFLINECHANGEKEY) {
            throw new SamException("Key type has to be set to offline change key.");
        }
        // Force usage by internal host is not checked here, unlike for host keys, so an offline
        // change key may have it set.
        if (keyEntry.isDumpKeyEnabled() || keyEntry.isDiversificationEnabled() || keyEntry.isForceSessionUsageByInternalHost() ||
                keyEntry.isDumpSecretKeyByInternalHostEnabled() || keyEntry.isDumpSessionKeyByInternalHostEnabled()) {
            throw new SamException("Dump secret key, diversification, force session usage by internal host, allow secret key dump by internal host " +
                    "and allow session key dump by internal host have to be set to false for offline change key.");
        }
    }

    /**
     * Offline crypto keys have no encryption type check, so any encryption type passes.
     */
    @Override
    public void changeOfflineCryptoKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        // check the settings
        checkSettings4OfflineCryptoKey(keyEntry);
        checkExtendedSettings4OfflineCryptoKey(keyEntry);

        // send it to the reader
        changeKeyEntry(keyEntry);
    }

    /**
     * Checks some offline crypto key mode key entry settings restrictions.
     *
     * @param keyEntry the key entry
     * @throws SamException the sam exception
     */
    private void checkSettings4OfflineCryptoKey(KeyEntry keyEntry) throws SamException {
        // Dump session key and the encryption and MAC disable flags are not restricted for this
        // key kind.
        if (keyEntry.isKeepIvEnabled() || keyEntry.isPlKeyEnabled() || keyEntry.isAuthKeyEnabled() || keyEntry.isLockKeyEnabled() || keyEntry.isWriteKey2PiccDisabled()) {
            throw new SamException("Keep IV, programable logic, host authenticate, lock key and write to picc key have to be set to false for offline crypto key.");
        }
    }

    /**
     * Checks some offline crypto key mode key entry settings restrictions.
     *
     * @param keyEntry the key entry
     * @throws SamException the sam exception
     */
    private void checkExtendedSettings4OfflineCryptoKey(KeyEntry keyEntry) throws SamException {
        if (keyEntry.getKeyType() != KeyEntry.KeyType.OFFLINECRYPTOKEY) {
            throw new SamException("Key type has to be set to offline crypto key.");
        }
        // Secret key dump, diversification and secret key dump by internal host remain allowed for
        // offline crypto keys.
        if (keyEntry.isForceSessionUsageByInternalHost() || keyEntry.isDumpSessionKeyByInternalHostEnabled()) {
            throw new SamException("Force session usage by internal host and allow session key dump by internal host have to be set to false for offline change key.");
        }
    }

    @Override
    public void changeOfflineUploadKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        // check the settings - below only AES-128, AES-192 and AES-256 encryption type are possible
        checkSettings4OfflineUploadKey(keyEntry);
        checkExtendedSettings4OfflineUploadKey(keyEntry);

        // send it to the reader
        changeKeyEntry(keyEntry);
    }

    /**
     * Checks some offline upload key mode key entry settings restrictions.
     *
     * @param keyEntry the key entry
     * @throws SamException the sam exception
     */
    private void checkSettings4OfflineUploadKey(KeyEntry keyEntry) throws SamException {
        if ((keyEntry.getEncryption() != KeyEntry.EncryptionType.AES128) && (keyEntry.getEncryption() != KeyEntry.EncryptionType.AES192) && (keyEntry.getEncryption() != KeyEntry.EncryptionType.AES256)) {
            throw new SamException("Wrong encryption selected. Offline upload keys supports only AES-128, AES-192 and AES-256.");
        }
        // Only these three flags must be false. Keep IV and the disable flags are left free for
        // upload keys.
        if (keyEntry.isDumpSessionKeyEnabled() || keyEntry.isAuthKeyEnabled() || keyEntry.isLockKeyEnabled()) {
            throw new SamException("Dump Session key, host authenticate and lock key have to be set to false for offline upload key.");
        }
    }

    /**
     * Checks some offline upload key mode key entry settings restrictions.
     *
     * @param keyEntry the key entry
     * @throws SamException the sam exception
     */
    private void checkExtendedSettings4OfflineUploadKey(KeyEntry keyEntry) throws SamException {
        // Apart from the key type, upload keys have no extended restrictions.
        if (keyEntry.getKeyType() != KeyEntry.KeyType.OFFLINEUPLOADKEY) {
            throw new SamException("Key type has to be set to offline upload key.");
        }
    }

    @Override
    public void changeOfflinePersoKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        // check the settings - below only AES-128, AES-192 and AES-256 encryption type are possible
        checkSettings4OfflinePersoKey(keyEntry);
        checkExtendedSettings4OfflinePersoKey(keyEntry);

        // send it to the reader
        changeKeyEntry(keyEntry);
    }

    /**
     * Checks some offline perso key mode key entry settings restrictions.
     *
     * @param keyEntry the key entry
     * @throws SamException the sam exception
     */
    private void checkSettings4OfflinePersoKey(KeyEntry keyEntry) throws SamException {
        if ((keyEntry.getEncryption() != KeyEntry.EncryptionType.AES128) && (keyEntry.getEncryption() != KeyEntry.EncryptionType.AES192) && (keyEntry.getEncryption() != KeyEntry.EncryptionType.AES256)) {
            throw new SamException("Wrong encryption selected. Offline perso keys supports only AES-128, AES-192 and AES-256.");
        }
        // Same rules as for offline upload keys.
        if (keyEntry.isDumpSessionKeyEnabled() || keyEntry.isAuthKeyEnabled() || keyEntry.isLockKeyEnabled()) {
            throw new SamException("Dump Session key, host authenticate and lock key have to be set to false for offline perso key.");
        }
    }

    /**
     * Checks some offline personalize key mode key entry settings restrictions.
     *
     * @param keyEntry the key entry
     * @throws SamException the sam exception
     */
    private void checkExtendedSettings4OfflinePersoKey(KeyEntry keyEntry) throws SamException {
        if (keyEntry.getKeyType() != KeyEntry.KeyType.OFFLINEPERSOKEY) {
            throw new SamException("Key type has to be set to offline personalize key.");
        }
    }

    /**
     * PICC keys have no encryption type restriction. Only the two flags and the key type are
     * checked.
     */
    @Override
    public void changePiccKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        // check the settings
        checkSettings4PiccKey(keyEntry);
        checkExtendedSettings4PiccKey(keyEntry);

        // send it to the reader
        changeKeyEntry(keyEntry);
    }

    /**
     * Checks some PICC key mode key entry settings restrictions.
     *
     * @param keyEntry the key entry
     * @throws SamException the sam exception
     */
    private void checkSettings4PiccKey(KeyEntry keyEntry) throws SamException {
        if (keyEntry.isAuthKeyEnabled() || keyEntry.isLockKeyEnabled()) {
            throw new SamException("Host authenticate and lock key have to be set to false for PICC key.");
        }
    }

    /**
     * Checks some PICC key mode key entry settings restrictions.
     *
     * @param keyEntry the key entry
     * @throws SamException the sam exception
     */
    private void checkExtendedSettings4PiccKey(KeyEntry keyEntry) throws SamException {
        if (keyEntry.getKeyType() != KeyEntry.KeyType.PICCKEY) {
            throw new SamException("Key type has to be set to PICC key.");
        }
    }

    /**
     * Reads the entry settings first. Key material is added only when the entry allows a plain
     * dump.
     */
    @Override
    public KeyEntry getKeyEntry(byte keyEntryNumber) throws SamException, NfcReaderCommunicationException {
        // get the response for the key entry
        ApduCommand apduCommand = new ApduCommand(KeyManagerCommands.getKeyEntryApduCommand(keyEntryNumber, true));
        ApduResponse apduResponse = getSamManager().transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0B);
        KeyEntry keyEntry = new KeyEntry(apduResponse.getData(), true);

        // if dumping is allowed and the key is not diversified, try to get the keys
        if (keyEntry.isDumpKeyEnabled() && !keyEntry.isDiversificationEnabled()) {
            // Each dump is a separate SAM round trip. If one fails, the exception propagates and
            // the partly filled entry is never returned.
            switch (keyEntry.getEncryption()) {
                // These types fill three key slots, A to C, so they need three dumps.
                case AES128:
                case TDEA_NATIVE:
                case TDEA32:
                    // get key A - C
                    keyEntry.setKeyA(dumpSecretKey(keyEntryNumber, keyEntry.getKeyAVersion(), null, false));
                    keyEntry.setKeyB(dumpSecretKey(keyEntryNumber, keyEntry.getKeyBVersion(), null, false));
                    keyEntry.setKeyC(dumpSecretKey(keyEntryNumber, keyEntry.getKeyCVersion(), null, false));
                    break;
                // AES192 uses two slots, A and B.
                case AES192:
                    // get key A - B
                    keyEntry.setKeyA(dumpSecretKey(keyEntryNumber, keyEntry.getKeyAVersion(), null, false));
                    keyEntry.setKeyB(dumpSecretKey(keyEntryNumber, keyEntry.getKeyBVersion(), null, false));
                    break;
                // AES256 uses only slot A.
                case AES256:
                    // get key A
                    keyEntry.setKeyA(dumpSecretKey(keyEntryNumber, keyEntry.getKeyAVersion(), null, false));
                    break;
                // Any other type fails the whole read, even though the settings were already
                // fetched from the SAM.
                default:
                    throw new SamException("Dump key for this encryption type is currently not supported.");
            }
        }
        return keyEntry;
    }
}
