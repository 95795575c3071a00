/*
 * Packs key entry options into the bit layouts used by the key entry commands: a one-byte extended
 * settings value, a two-byte extended settings value and a two-byte settings value. Each flag
 * becomes 0 or 1 and is shifted to its bit, and the enum values are added in at the bottom. The
 * host variants call the general builders with every option a host key may not use forced to
 * false. Adding the parts gives the same result as OR-ing them only while each enum value stays
 * inside its own bit slot.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement;

import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KeyEntry;

/**
 * Helper for the KeyEntry commands
 */
public class KeyManagementHelper {
    /**
     * Generate the extended settings of the key entry
     *
     * @param keyType                Type of the key
     * @param dumpKeyEnabled         Dump key enabled
     * @param diversificationEnabled Diversification enabled
     * @return Extended settings
     */
    public static byte generateKeyExtendedSettings(
            KeyEntry.KeyType keyType,
            boolean dumpKeyEnabled,
            boolean diversificationEnabled) {
        // Bit 4 is diversification, bit 3 is dump key, and the key type value sits in bits 0 to 2.
        // For example, with both flags true and a key type value v the result is 0x18 + v. A type
        // value of 8 or more would carry into the dump key bit.
        return (byte) (((diversificationEnabled ? 1 : 0) << 4) +
                ((dumpKeyEnabled ? 1 : 0) << 3) +
                keyType.getValue());
    }

    public static byte[] generateKeyExtendedSettings2Bytes(
            KeyEntry.KeyType keyType,
            boolean dumpKeyEnabled,
            boolean diversificationEnabled,
            boolean samPersonalizationEnabled,
            boolean forceUsageByInternalHostEnabled,
            boolean forceChangeByInternalHostEnabled,
            boolean forceSessionUsageByInternalHost,
            boolean dumpSecretKeyByInternalHostEnabled,
            boolean dumpSessionKeyByInternalHostEnabled) {
        // Bits 8 to 12 hold the internal-host flags and bit 5 holds SAM personalization, with the
        // older one-byte layout below them. Bits 6 and 7 are never set. Example: with only
        // samPersonalization and forceChange true and a type value v, extSet is 0x0220 + v.
        int extSet = ((dumpSessionKeyByInternalHostEnabled ? 1 : 0) << 12) +
                ((dumpSecretKeyByInternalHostEnabled ? 1 : 0) << 11) +
                ((forceSessionUsageByInternalHost ? 1 : 0) << 10) +
                ((forceChangeByInternalHostEnabled ? 1 : 0) << 9) +
                ((forceUsageByInternalHostEnabled ? 1 : 0) << 8) +
                ((samPersonalizationEnabled ? 1 : 0) << 5) +
                ((diversificationEnabled ? 1 : 0) << 4) +
                ((dumpKeyEnabled ? 1 : 0) << 3) +
                keyType.getValue();
        byte[] extSetArr = new byte[2];
        // The low byte goes first, so the array is little-endian. The 0x0220 + v example gives
        // {0x20 + v, 0x02}.
        extSetArr[0] = (byte) (extSet & 0xFF);
        // No flag here goes above bit 12, so the byte cast after the shift keeps the whole high
        // part.
        extSetArr[1] = (byte) (extSet >> 8);
        return extSetArr;
    }


    /**
     * Dump key and diversification are always cleared, so the result is just the key type value.
     */
    public static byte generateHostExtendedSettings(KeyEntry.KeyType keyType) {
        return generateKeyExtendedSettings(keyType, false, false);
    }

    public static byte[] generateHostExtendedSettings2Bytes(
            KeyEntry.KeyType keyType,
            boolean samPersonalizationEnabled,
            boolean forceChangeByInternalHostEnabled) {
        // Only SAM personalization and force-change-by-internal-host can be set for a host key.
        // All other extended flags are passed as false.
        return generateKeyExtendedSettings2Bytes(keyType, false, false, samPersonalizationEnabled
                , false, forceChangeByInternalHostEnabled, false, false, false);
    }

    public static byte[] generateHostKeySettings(
            boolean lockKeyEnabled,
            boolean keyEntryDisabled,
            boolean authKeyEnabled,
            boolean plKeyEnabled,
            KeyEntry.EncryptionType encryption) {
        // The five "disabled" flags, keepIv and dumpSessionKey are forced false. So a host key
        // only varies in lock, key entry disable, authenticate, programmable logic and encryption.
        return generateKeySettings(
                false,
                false,
                false,
                false,
                false,
                lockKeyEnabled,
                keyEntryDisabled,
                authKeyEnabled,
                plKeyEnabled,
                encryption,
                false,
                false);
    }

    /**
     * Generate the settings of the key entry
     *
     * @param generateMacDisabled        GenerateMac disabled
     * @param veryfyMacDisabled          VeryfyMac disabled
     * @param encryptionDisabled         Encryption disabled
     * @param decryptionDisabled         Decryption disabled
     * @param writeKey2PiccDisabled      WriteKey2Picc disabled
     * @param lockKeyEnabled             Lock key enabled
     * @param keyEntryDisabled           KeyEntry disabled
     * @param authKeyEnabled             Authenticate key enabled
     * @param plKeyEnabled               Programmable Logic key enabled
     * @param encryption                 Encryption used for key
     * @param keepIvEnabled              KeepIV enabled
     * @param dumpSessionKeyEnabled      DumpSessionkey enabled
     * @return Settings
     */
    public static byte[] generateKeySettings(
            boolean generateMacDisabled,
            boolean veryfyMacDisabled,
            boolean encryptionDisabled,
            boolean decryptionDisabled,
            boolean writeKey2PiccDisabled,
            boolean lockKeyEnabled,
            boolean keyEntryDisabled,
            boolean authKeyEnabled,
            boolean plKeyEnabled,
            KeyEntry.EncryptionType encryption,
            boolean keepIvEnabled,
            boolean dumpSessionKeyEnabled) {
        // Bits 15 to 7 hold the flags in parameter order, the encryption value starts at bit 3,
        // keepIv is bit 2 and dumpSessionKey is bit 0. Bit 1 is never set. An encryption value
        // above 15 would run into the programmable logic bit. Example: lock and authenticate true
        // with encryption value e gives 0x0500 + (e << 3).
        int set = ((generateMacDisabled ? 1 : 0) << 15) +
                ((veryfyMacDisabled ? 1 : 0) << 14) +
                ((encryptionDisabled ? 1 : 0) << 13) +
                ((decryptionDisabled ? 1 : 0) << 12) +
                ((writeKey2PiccDisabled ? 1 : 0) << 11) +
                ((lockKeyEnabled ? 1 : 0) << 10) +
                ((keyEntryDisabled ? 1 : 0) << 9) +
                ((authKeyEnabled ? 1 : 0) << 8) +
                ((plKeyEnabled ? 1 : 0) << 7) +
                (encryption.getValue() << 3) +
                ((keepIvEnabled ? 1 : 0) << 2) +
                (dumpSessionKeyEnabled ? 1 : 0);

        byte[] setArr = new byte[2];
        // Little-endian again: the 0x0500 + (e << 3) example becomes {e << 3, 0x05}.
        setArr[0] = (byte) (set & 0xFF);
        setArr[1] = (byte) (set >> 8);

        return setArr;
    }
}
