/*
 * Assembles SAM key-management command APDUs by concatenating a two-byte CLA and INS prefix with
 * P1, P2, Lc and the body through ByteHelper.concat. Key entry changes gather keys, versions and
 * settings from a KeyEntry, with KeyManagementHelper encoding the flag bytes. The Av2 and Av3
 * variants differ in settings layout and in their fixed Lc. One variant instead TDEA-encrypts the
 * CRC-protected entry under a session key before sending it. The remaining methods build short
 * read, limit, disable, dump and derive commands straight from their arguments.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.helper.helpers.crypto.CRC16Helper;
import com.evlavel.helper.helpers.crypto.TDEAHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.KeyManagementHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.KeyManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KeyEntry;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

public class KeyManagerCommands {
    private static final byte[] CHANGE_KEY_ENTRY_CMD = new byte[] { (byte) 0x80, (byte) 0xC1 };
    private static final byte[] GET_KEY_ENTRY_CMD = new byte[] { (byte) 0x80, (byte) 0x64 };
    private static final byte[] CHANGE_KUC_ENTRY_CMD = new byte[] { (byte) 0x80, (byte) 0xCC };
    private static final byte[] GET_KUC_ENTRY_CMD = new byte[] { (byte) 0x80, (byte) 0x6C };
    private static final byte[] DISABLE_KEY_ENTRY_CMD = new byte[] { (byte) 0x80, (byte) 0xD8 };
    private static final byte[] DUMP_SECRET_KEY_CMD = new byte[] { (byte) 0x80, (byte) 0xD6 };
    private static final byte[] DERIVE_KEY_CMD = new byte[] { (byte) 0x80, (byte) 0xD7 };

    public static byte[] changeKeyEntryApduCommandAv2(byte[] keyA, byte[] keyB, byte[] keyC, byte keyEntry, byte[] desfireAppId, byte desfireKeyNumber, byte changeKeyNumber, byte changeKeyVersion, byte counterReferenceNumber, byte[] keySettings, byte keyAVersion, byte keyBVersion, byte keyCVersion, byte extendedSettings) {

        // The bytes after the prefix are P1 keyEntry, P2 0xFF and a fixed Lc of 0x3D (61). The
        // keys, desfireAppId and keySettings, together with the eight single bytes, must therefore
        // fill exactly 61 bytes. No Le is appended.
        return ByteHelper.concat(CHANGE_KEY_ENTRY_CMD,
                new byte[]{keyEntry, (byte) 0xFF, 0x3D}, keyA, keyB, keyC, desfireAppId,
                new byte[]{desfireKeyNumber, changeKeyNumber, changeKeyVersion, counterReferenceNumber}, keySettings,
                new byte[]{keyAVersion, keyBVersion, keyCVersion, extendedSettings});
    }

    public static byte[] changeKeyEntryApduCommandAv2(KeyEntry keyEntry) {
        byte[] keys;
        byte[] keyVersions;
        byte p1;

        // AES192 sends only keys A and B, zeroes key C's version and uses 0xDF for p1. AES128 and
        // every other encryption send all three keys and use 0xFF.
        switch (keyEntry.getEncryption()) {
            case AES192:
                keys = ByteHelper.concat(keyEntry.getKeyA(), keyEntry.getKeyB());
                keyVersions = new byte[]{keyEntry.getKeyAVersion(), keyEntry.getKeyBVersion(), 0x00};
                p1 = (byte) 0xDF;
                break;
            case AES128:
                keys = ByteHelper.concat(keyEntry.getKeyA(), keyEntry.getKeyB(), keyEntry.getKeyC());
                keyVersions = new byte[]{keyEntry.getKeyAVersion(), keyEntry.getKeyBVersion(), keyEntry.getKeyCVersion()};
                p1 = (byte) 0xFF;
                break;
            default:
                keys = ByteHelper.concat(keyEntry.getKeyA(), keyEntry.getKeyB(), keyEntry.getKeyC());
                keyVersions = new byte[]{keyEntry.getKeyAVersion(), keyEntry.getKeyBVersion(), keyEntry.getKeyCVersion()};
                p1 = (byte) 0xFF;
                break;
        }

        // p1 is written at index 3, after the key entry number, and Lc is the same fixed 0x3D as
        // in the raw overload.
        return ByteHelper.concat(CHANGE_KEY_ENTRY_CMD,
                new byte[] { keyEntry.getKeyEntry(), p1, 0x3D}, keys, keyEntry.getDesfireAppId(),
                new byte[] { keyEntry.getDesfireKeyNumber(), keyEntry.getChangeKeyNumber(), keyEntry.getChangeKeyVersion(), keyEntry.getCounterReferenceNumber().getValue() },
                KeyManagementHelper.generateKeySettings(keyEntry.isGenerateMacDisabled(), keyEntry.isVeryfyMacDisabled(),
                        keyEntry.isEncryptionDisabled(), keyEntry.isDecryptionDisabled(),
                        keyEntry.isWriteKey2PiccDisabled(), keyEntry.isLockKeyEnabled(), keyEntry.isKeyEntryDisabled(),
                        keyEntry.isAuthKeyEnabled(), keyEntry.isPlKeyEnabled(), keyEntry.getEncryption(),
                        keyEntry.isKeepIvEnabled(), keyEntry.isDumpSessionKeyEnabled()),
                new byte[] { keyVersions[0], keyVersions[1], keyVersions[2],
                        KeyManagementHelper.generateKeyExtendedSettings(keyEntry.getKeyType(),
                                keyEntry.isDumpKeyEnabled(), keyEntry.isDiversificationEnabled()) });
    }

    public static byte[] changeKeyEntryApduCommandAv3(KeyEntry keyEntry) {
        byte[] keys;
        byte[] keyVersions;
        byte p1;

        // Adds an AES256 case that sends key A followed by 16 zero bytes in place of further keys,
        // keeps only key A's version and uses 0x9F for p1.
        switch (keyEntry.getEncryption()) {
            case AES192:
                keys = ByteHelper.concat(keyEntry.getKeyA(), keyEntry.getKeyB());
                keyVersions = new byte[]{keyEntry.getKeyAVersion(), keyEntry.getKeyBVersion(), 0x00};
                p1 = (byte) 0xDF;
                break;
            case AES128:
                keys = ByteHelper.concat(keyEntry.getKeyA(), keyEntry.getKeyB(), keyEntry.getKeyC());
                keyVersions = new byte[]{keyEntry.getKeyAVersion(), keyEntry.getKeyBVersion(), keyEntry.getKeyCVersion()};
                p1 = (byte) 0xFF;
                break;
            case AES256:
                keys = ByteHelper.concat(keyEntry.getKeyA(), new byte[16]);
                keyVersions = new byte[]{keyEntry.getKeyAVersion(), 0x00, 0x00};
                p1 = (byte) 0x9F;
                break;
            default:
                keys = ByteHelper.concat(keyEntry.getKeyA(), keyEntry.getKeyB(), keyEntry.getKeyC());
                keyVersions = new byte[]{keyEntry.getKeyAVersion(), keyEntry.getKeyBVersion(), keyEntry.getKeyCVersion()};
                p1 = (byte) 0xFF;
                break;
        }

        // Lc is fixed at 0x40 (64). The body ends with the extended settings from
        // KeyManagementHelper, followed by the access key number and version.
        return ByteHelper.concat(CHANGE_KEY_ENTRY_CMD,
                new byte[] { keyEntry.getKeyEntry(), p1, 0x40 }, keys,
                keyEntry.getDesfireAppId(),
                new byte[] { keyEntry.getDesfireKeyNumber(), keyEntry.getChangeKeyNumber(), keyEntry.getChangeKeyVersion(), keyEntry.getCounterReferenceNumber().getValue() },
                KeyManagementHelper.generateKeySettings(keyEntry.isGenerateMacDisabled(), keyEntry.isVeryfyMacDisabled(),
                        keyEntry.isEncryptionDisabled(), keyEntry.isDecryptionDisabled(),
                        keyEntry.isWriteKey2PiccDisabled(), keyEntry.isLockKeyEnabled(), keyEntry.isKeyEntryDisabled(),
                        keyEntry.isAuthKeyEnabled(), keyEntry.isPlKeyEnabled(), keyEntry.getEncryption(),
                        keyEntry.isKeepIvEnabled(), keyEntry.isDumpSessionKeyEnabled()),
                keyVersions,
                KeyManagementHelper.generateKeyExtendedSettings2Bytes(keyEntry.getKeyType(),
                        keyEntry.isDumpKeyEnabled(), keyEntry.isDiversificationEnabled(), keyEntry.isSamPersonalizationEnabled(),
                        keyEntry.isForceUsageByInternalHostEnabled(), keyEntry.isForceChangeByInternalHostEnabled(),
                        keyEntry.isForceSessionUsageByInternalHost(), keyEntry.isDumpSecretKeyByInternalHostEnabled(),
                        keyEntry.isDumpSessionKeyByInternalHostEnabled()),
                new byte[] { keyEntry.getAccessKeyNumber(), keyEntry.getAccessKeyVersion() }
        );
    }

    public static byte[] changeMasterKeyTdea2AesApduCommandAv2(KeyEntry keyEntry, byte[] sessionKey) {
        // The plain entry carries fixed key settings 0x20 0x00 rather than ones built from the
        // KeyEntry flags.
        byte[] newEntry = ByteHelper.concat(
                keyEntry.getKeyA(),
                keyEntry.getKeyB(),
                keyEntry.getKeyC(),
                keyEntry.getDesfireAppId(),
                new byte[] {
                        keyEntry.getDesfireKeyNumber(),
                        keyEntry.getChangeKeyNumber(),
                        keyEntry.getChangeKeyVersion(),
                        keyEntry.getCounterReferenceNumber().getValue(),
                        0x20, 0x00,
                        keyEntry.getKeyAVersion(),
                        keyEntry.getKeyBVersion(),
                        keyEntry.getKeyCVersion()
                });

        // The CRC covers only the plain entry; the CRC and two zero bytes are then appended before
        // encryption.
        byte[] crc = CRC16Helper.calculateCRC(newEntry, true);

        // The session key is lengthened by appending its first half, so a 16-byte key K1 K2
        // becomes the 24-byte key K1 K2 K1.
        byte[] extendedSessionKey = ByteHelper.concat(sessionKey, ByteHelper.subArray(sessionKey, 0, sessionKey.length / 2));

        byte[] encryptedEntry = TDEAHelper.encrypt(
                ByteHelper.concat(newEntry, crc, new byte[] { (byte)0x00, (byte)0x00 }),
                extendedSessionKey);


        // P1 is fixed at 0x00 instead of taken from keyEntry, and Lc is fixed at 0x40, so the
        // encrypted entry must be 64 bytes.
        return ByteHelper.concat(CHANGE_KEY_ENTRY_CMD, new byte[] {0x00, (byte)0xFF, 0x40}, encryptedEntry);
    }

    public static byte[] getKeyEntryApduCommand(byte keyEntryNumber, boolean newFormatEnabled) {
        // No Lc follows P2, so the last 0x00 is Le. P2 is 01 to request the new format and 00
        // otherwise.
        return ByteHelper.concat(GET_KEY_ENTRY_CMD, new byte[] {keyEntryNumber, newFormatEnabled ? (byte)0x01 : (byte)0x00, 0x00 });
    }

    public static byte[] changeKucEntryApduCommand(SamKeyUsageCounterLocation kucEntry, long newLimit, byte changeKucKeyNumber, byte changeKucKeyVersion) {
        // Reverses the byte form of newLimit and keeps its first four bytes as the limit field.
        byte[] newLimitUint = ByteHelper.subArray(ByteHelper.reverseArray(ByteHelper.longToBytes(newLimit)), 0, 4);

        // P1 is the counter location, P2 is 0xE0 and Lc is 6, covering the four limit bytes plus
        // the key number and version; no Le is appended.
        return ByteHelper.concat(CHANGE_KUC_ENTRY_CMD, new byte[] { kucEntry.getValue(), (byte)0xE0, 0x06 }, newLimitUint, new byte[] {changeKucKeyNumber, changeKucKeyVersion});
    }

    public static byte[] getKucEntryApduCommand(SamKeyUsageCounterLocation kucEntry) {
        return ByteHelper.concat(GET_KUC_ENTRY_CMD, new byte[] { kucEntry.getValue(), 0x00, 0x00 });
    }

    public static byte[] disableKeyEntryApduCommand(byte keyEntry) {
        // The command is only four bytes: P1 is the key entry and P2 is zero, with no Lc, body or
        // Le.
        return ByteHelper.concat(DISABLE_KEY_ENTRY_CMD, new byte[] {keyEntry, 0x00});
    }

    public static byte[] dumpSecretKeyApduCommand(byte keyEntryNumber, byte keyEntryVersion, byte[] diversificationInput, boolean encodedEnabled) {
        // Bit 1 of the mode is set when diversification input is given, and bit 0 when encoding is
        // enabled. With both, (1 << 1) + 1 gives 3.
        byte mode = (byte)(((diversificationInput != null ? 1 : 0) << 1) + (encodedEnabled ? 1 : 0));
        byte[] cmd;

        if(diversificationInput == null) {
            // Lc 2 covers the key number and version; the final 0x00 is Le.
            cmd = ByteHelper.concat(DUMP_SECRET_KEY_CMD, new byte[] { mode, 0x00, 0x02, keyEntryNumber, keyEntryVersion, 0x00 });
        }
        else {
            // Lc counts the two key bytes plus the diversification input, so 8 input bytes give
            // 10. The input must keep Lc within one byte.
            byte lc = (byte)(2 + diversificationInput.length);
            cmd = ByteHelper.concat(DUMP_SECRET_KEY_CMD, new byte[] { mode, 0x00, lc, keyEntryNumber, keyEntryVersion }, diversificationInput, new byte[] {0x00});
        }

        return cmd;
    }

    public static byte[] deriveKeyApduCommand(byte keyEntryNumber, byte keyVersionNumber, KeyManagerBase.RamKeyEntryNumber deriveKeyEntryNumber, byte[] diversificationInput) {
        // Lc counts the key number, version and RAM entry plus the diversification input, so 16
        // input bytes give Lc 19. diversificationInput must not be null, and no Le is appended.
        return ByteHelper.concat(DERIVE_KEY_CMD, new byte[] { 0x00, 0x00, (byte)(diversificationInput.length + 3), keyEntryNumber, keyVersionNumber, deriveKeyEntryNumber.getValue() }, diversificationInput);
    }
}
