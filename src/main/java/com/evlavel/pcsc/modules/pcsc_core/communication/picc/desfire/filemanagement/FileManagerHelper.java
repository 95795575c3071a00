/*
 * Packs application key setting fields into single bytes by shifting each value or flag to its bit
 * position and adding the parts. The fields do not overlap, so the addition acts like a bitwise
 * OR. The results match the byte parameters of FileManager.createApplication.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.filemanagement;

import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;

public class FileManagerHelper {
    /**
     * @param changeKeyAccessRights                 bit 7-4
     * @param changeableAppKeySettingsEnabled       bit 3
     * @param createFileByMasterKeyDisabled         bit 2
     * @param getAccessConfigByMasterKeyDisabled    bit 1
     * @param changeMasterKeyEnabled                bit 0
     */

    public static byte getKeySett1(KeyManagerProperties.KeyNumber changeKeyAccessRights,
                            boolean changeableAppKeySettingsEnabled,
                            boolean createFileByMasterKeyDisabled,
                            boolean getAccessConfigByMasterKeyDisabled,
                            boolean changeMasterKeyEnabled) {
        // The key number is masked to four bits before shifting. For example, key 0x0E with bit 3
        // and bit 0 set gives 0xE0 + 0x08 + 0x01 = 0xE9.
        return (byte) (((changeKeyAccessRights.getValue() & 0x0F) << 4) +
                (byte) ((changeableAppKeySettingsEnabled ? 0x01 : 0) << 3) +
                (byte) ((createFileByMasterKeyDisabled ? 0x01 : 0) << 2) +
                (byte) ((getAccessConfigByMasterKeyDisabled ? 0x01 : 0) << 1) +
                (byte) (changeMasterKeyEnabled ? 0x01 : 0));
    }

    /**
     * @param applicationCryptoType       bit 7-6
     * @param isoFileIdentifiersEnabled   bit 5
     * @param keySett3Enabled             bit 4
     * @param maxNumberOfApplicationKeys  bit 3-0
     */
    public static byte getKeySett2(KeyManagerProperties.EncryptionType applicationCryptoType,
                                   boolean isoFileIdentifiersEnabled,
                                   boolean keySett3Enabled,
                                   KeyManagerProperties.NumberOfApplicationKeys maxNumberOfApplicationKeys) {
        // The crypto type value occupies bits 7-6. For example, value 2 with ISO identifiers on,
        // the third settings byte off and key count value 5 gives 0x80 + 0x20 + 0x05 = 0xA5. The
        // outer byte cast drops anything shifted above bit 7.
        return (byte)((applicationCryptoType.getValue() << 6) +
                (byte)((isoFileIdentifiersEnabled ? 0x01 : 0) << 5) +
                (byte) ((keySett3Enabled ? 0x01 : 0) << 4) +
                (maxNumberOfApplicationKeys.getValue() & 0x0F));
    }

    /**
     * @param applicationSpecificCapabilitiesEnabled    bit 2
     * @param applicationSpecificVcKeysEnabled          bit 1
     * @param applicationKeySetsEnabled                 bit 0
     */
    public static byte getKeySett3(boolean applicationSpecificCapabilitiesEnabled,
                                    boolean applicationSpecificVcKeysEnabled,
                                    boolean applicationKeySetsEnabled) {
        // With all three flags set the result is 0x07, and bits 7-3 always stay zero.
        return (byte)(((applicationSpecificCapabilitiesEnabled ? 0x01 : 0) << 2) +
                ((applicationSpecificVcKeysEnabled ? 0x01 : 0) << 1) +
                (applicationKeySetsEnabled ? 0x01 : 0));
    }

    /**
     *
     * @param rollKeyAccessRight    bit 3-0
     */
    public static byte getAppKeySetSettings(KeyManagerProperties.KeyNumber rollKeyAccessRight) {
        // Only the low four bits of the key number are kept, so the upper nibble is always zero.
        return (byte) (rollKeyAccessRight.getValue() & 0x0F);
    }
}
