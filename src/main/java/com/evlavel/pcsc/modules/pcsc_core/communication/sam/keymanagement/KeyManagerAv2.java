/*
 * Carries out key management for an AV2 SAM. Each typed change method checks the KeyEntry against
 * rules for its key role, then hands it to changeKeyEntry, which builds the APDU with
 * KeyManagerCommands and sends it through the shared SAM manager with SM0E secure messaging. All
 * checks run before anything is sent, so a rejected entry never reaches the SAM. getKeyEntry reads
 * the settings with SM0B and, where dumping is allowed, fills in key material by calling
 * dumpSecretKey once per key. Offline upload and perso changes are refused outright.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement;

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
 * Implementation for high level function for AV2.
 */
public class KeyManagerAv2 extends KeyManagerBase {
    private static Logger LOGGER;

    /**
     * The SAM manager is handed to the base class, and every command in this class reaches it
     * through getSamManager().
     */
    public KeyManagerAv2(SamManager samApiIntern) {
        super(samApiIntern);
    }

    /**
     * Change the key entry 0x00 from TDEA to an AES key.
     */
    @Override
    public void changeMasterKeyTdea2Aes(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        // The command is built with the SAM manager's current session key, so it depends on
        // whichever host session is active when this runs.
        ApduCommand apduCommand = new ApduCommand(
                KeyManagerCommands.changeMasterKeyTdea2AesApduCommandAv2(keyEntry, getSamManager().getSessionKey()));
        // The returned response is not inspected here.
        getSamManager().transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0E);
    }

    @Override
    public void changeKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        // No checks are made on the entry here; the typed change methods do their validation first
        // and then call this.
        ApduCommand apduCommand = new ApduCommand(
                KeyManagerCommands.changeKeyEntryApduCommandAv2(keyEntry));
        getSamManager().transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0E);
    }

    @Override
    public void changeHostKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        // Settings are checked first, then extended settings. Either check throws SamException
        // before changeKeyEntry is reached.
        checkSettings4HostKey(keyEntry);
        checkExtendedSettings4HostKey(keyEntry);
        changeKeyEntry(keyEntry);
    }

    private void checkExtendedSettings4HostKey(KeyEntry keyEntry) throws SamException {
        if (keyEntry.getKeyType() != KeyEntry.KeyType.HOSTKEY) {
            throw new SamException("Key type has to be set to host key.");
        }

        if (keyEntry.isDumpKeyEnabled() || keyEntry.isDiversificationEnabled()) {
            throw new SamException("Dump secret key and diversification have to be set to false for host key.");
        }
    }

    private void checkSettings4HostKey(KeyEntry keyEntry) throws SamException {
        // Only AES-128 and AES-192 pass, so TDEA and AES-256 entries are rejected.
        if (keyEntry.getEncryption() != KeyEntry.EncryptionType.AES128 &&
                keyEntry.getEncryption() != KeyEntry.EncryptionType.AES192) {
            throw new SamException("Wrong encryption selected. Host mode supports only AES-128 and AES-192.");
        }

        // Lock, key entry disable, authenticate and programmable logic are left free. These are
        // the same options that KeyManagementHelper.generateHostKeySettings exposes.
        if (keyEntry.isDumpSessionKeyEnabled() || keyEntry.isKeepIvEnabled() || keyEntry.isWriteKey2PiccDisabled() ||
                keyEntry.isDecryptionDisabled() || keyEntry.isEncryptionDisabled() ||
                keyEntry.isVeryfyMacDisabled() || keyEntry.isGenerateMacDisabled()) {
            throw new SamException("Dump Session key, keep Iv Enabled, writeKey2Picc, decryption disable, " +
                    "encryption disable, verify mac disable and generate mac disable have to be set to false for host key.");
        }
    }

    @Override
    public void changeOfflineChangeKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        checkSettings4OfflineChangeKey(keyEntry);
        checkExtendedSettings4OfflineChangeKey(keyEntry);

        changeKeyEntry(keyEntry);
    }

    private void checkSettings4OfflineChangeKey(KeyEntry keyEntry) throws SamException {
        // Same encryption rule as for host keys: only AES-128 and AES-192 are accepted.
        if (keyEntry.getEncryption() != KeyEntry.EncryptionType.AES128 &&
                keyEntry.getEncryption() != KeyEntry.EncryptionType.AES192) {
            throw new SamException("Wrong encryption selected. Offline change keys supports only AES-128 and AES-192.");
        }

        // This is stricter than the host key check, because programmable logic, authenticate and
        // lock must also be false. Key entry disable is the only settings flag left free.
        if (keyEntry.isDumpSessionKeyEnabled() || keyEntry.isKeepIvEnabled() || keyEntry.isPlKeyEnabled() || keyEntry.isAuthKeyEnabled() ||
                keyEntry.isLockKeyEnabled() || keyEntry.isWriteKey2PiccDisabled() || keyEntry.isDecryptionDisabled() || keyEntry.isEncryptionDisabled() ||
                keyEntry.isVeryfyMacDisabled() || keyEntry.isGenerateMacDisabled()) {
            throw new SamException("Dump session key, keep IV, program logic key, host authenticate, lock key, " +
                    "writeKey2Picc, decryption disable, encryption disable, verify mac disable and generate mac disable have to be set to false for " +
                    "offline change key.");
        }
    }

    private void checkExtendedSettings4OfflineChangeKey(KeyEntry keyEntry) throws SamException {
        if (keyEntry.getKeyType() != KeyEntry.KeyType.OFFLINECHANGEKEY) {
            throw new SamException("Key type has to be set to offline change key.");
        }

        if (keyEntry.isDumpKeyEnabled() || keyEntry.isDiversificationEnabled()) {
            throw new SamException("Dump secret key and Diversification have to be disabled for offline change keys key.");
        }
    }

    @Override
    public void changeOfflineCryptoKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        checkSettings4OfflineCryptoKey(keyEntry);
        checkExtendedSettings4OfflineCryptoKey(keyEntry);
        changeKeyEntry(keyEntry);
    }

    private void checkSettings4OfflineCryptoKey(KeyEntry keyEntry) throws SamException {
        // Only AES-256 is rejected, so TDEA and the other AES sizes pass.
        if (keyEntry.getEncryption() == KeyEntry.EncryptionType.AES256) {
            throw new SamException("Wrong encryption selected. Offline crypto keys do not support AES-256.");
        }

        // The MAC and encryption disable flags are not checked here, so an offline crypto key may
        // restrict those operations.
        if (keyEntry.isDumpSessionKeyEnabled() || keyEntry.isKeepIvEnabled() || keyEntry.isPlKeyEnabled() ||
                keyEntry.isAuthKeyEnabled() || keyEntry.isLockKeyEnabled() || keyEntry.isWriteKey2PiccDisabled()) {
            throw new SamException("Dump session key, keep IV, programable logic, host authenticate, lock key and " +
                    "write to picc key have to be set to false for offline crypto key.");
        }
    }

    private void checkExtendedSettings4OfflineCryptoKey(KeyEntry keyEntry) throws SamException {
        if (keyEntry.getKeyType() != KeyEntry.KeyType.OFFLINECRYPTOKEY) {
            throw new SamException("Key type has to be set to offline crypto key.");
        }
    }

    @Override
    public void changeOfflineUploadKeyEntry(KeyEntry keyEntry) throws SamException {
        // Throws on every call without sending anything, whatever the entry holds.
        throw new SamException("This functionality is not supported on SAM AV2.");
    }

    @Override
    public void changeOfflinePersoKeyEntry(KeyEntry keyEntry) throws SamException {
        // Throws on every call without sending anything, whatever the entry holds.
        throw new SamException("This functionality is not supported on SAM AV2.");
    }

    @Override
    public void changePiccKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException {
        checkSettings4PiccKey(keyEntry);
        checkExtendedSettings4PiccKey(keyEntry);
        changeKeyEntry(keyEntry);
    }

    private void checkSettings4PiccKey(KeyEntry keyEntry) throws SamException {
        // Only AES-256 is rejected, the same rule as for offline crypto keys.
        if (keyEntry.getEncryption() == KeyEntry.EncryptionType.AES256) {
            throw new SamException("Wrong encryption selected. PICC keys do not support AES-256.");
        }

        // Only authenticate and lock are restricted. The dump, keep IV and MAC/encryption disable
        // flags may take any value for a PICC key.
        if (keyEntry.isAuthKeyEnabled() || keyEntry.isLockKeyEnabled()) {
            throw new SamException("Host authenticate and lock key have to be set to false for PICC key.");
        }
    }

    private void checkExtendedSettings4PiccKey(KeyEntry keyEntry) throws SamException {
        if (keyEntry.getKeyType() != KeyEntry.KeyType.PICCKEY) {
            throw new SamException("Key type has to be set to PICC key.");
        }
    }

    @Override
    public KeyEntry getKeyEntry(byte keyEntryNumber) throws SamException, NfcReaderCommunicationException {
        ApduCommand apduCommand = new ApduCommand(
                KeyManagerCommands.getKeyEntryApduCommand(keyEntryNumber, false));
        // The read uses SM0B, while every write in this class uses SM0E.
        ApduResponse apduResponse = getSamManager().transmit(apduCommand,
                SamManagerBase.HostSecureMessagingProperties.SM0B);
        KeyEntry keyEntry = new KeyEntry(apduResponse.getData(), false);

        // Key material is fetched only when dumping is on and diversification is off. A
        // diversified entry is returned with its settings only.
        if (keyEntry.isDumpKeyEnabled() && !keyEntry.isDiversificationEnabled()) {
            // Each dumpSecretKey call is a separate SAM exchange, with no diversification data and
            // the secret key rather than the session key. AES-128 and the two TDEA types fetch
            // keys A, B and C, AES-192 fetches A and B, and AES-256 fetches A only.
            switch (keyEntry.getEncryption()) {
                case AES128:
                case TDEA_NATIVE:
                case TDEA32:
                    keyEntry.setKeyA(dumpSecretKey(keyEntryNumber, keyEntry.getKeyAVersion(),
                            null, false));
                    keyEntry.setKeyB(dumpSecretKey(keyEntryNumber, keyEntry.getKeyBVersion(),
                            null, false));
                    keyEntry.setKeyC(dumpSecretKey(keyEntryNumber, keyEntry.getKeyCVersion(),
                            null, false));
                    break;
                case AES192:
                    keyEntry.setKeyA(dumpSecretKey(keyEntryNumber, keyEntry.getKeyAVersion(),
                            null, false));
                    keyEntry.setKeyB(dumpSecretKey(keyEntryNumber, keyEntry.getKeyBVersion(),
                            null, false));
                    break;
                case AES256:
                    keyEntry.setKeyA(dumpSecretKey(keyEntryNumber, keyEntry.getKeyAVersion(),
                            null, false));
                    break;
                default:
                    // Any other encryption type throws, so the caller loses the settings that were
                    // already read.
                    throw new SamException("Dump key for this encryption type is currently not supported.");
            }
        }

        // Keys A, B and C are only filled if the dump branch above ran.
        return keyEntry;
    }
}
