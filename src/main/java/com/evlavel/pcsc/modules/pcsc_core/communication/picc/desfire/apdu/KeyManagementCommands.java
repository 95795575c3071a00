/*
 * Builds the raw key management command byte arrays. Each method puts a one-byte operation code
 * first, appends its parameters with ByteHelper.concat, and returns the result without sending it.
 * Key numbers and key sets are written as the single byte from their getValue. Encrypted payloads
 * are appended exactly as passed, so they must already be encrypted when the method is called.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;

public class KeyManagementCommands {

    // OPERATION CODES
    private static final byte[] INITIALIZE_KEY_SET_CMD = new byte[]{(byte) 0x56};
    private static final byte[] FINALIZE_KEY_SET_CMD = new byte[]{(byte) 0x57};
    private static final byte[] CHANGE_KEY_EV2_CMD = new byte[]{(byte) 0xC6};
    private static final byte[] GET_KEY_SETTINGS_CMD = new byte[]{(byte) 0x45};
    private static final byte[] GET_KEY_VERSION_CMD = new byte[]{(byte) 0x64};
    private static final byte[] CHANGE_KEY_SETTINGS_CMD = new byte[]{(byte) 0x54};
    private static final byte[] CHANGE_KEY_CMD = new byte[]{(byte) 0xc4};
    private static final byte[] ROLL_KEY_SET_CMD = new byte[]{(byte) 0x55};


    public static byte[] getKeyVersionCommand(KeyManagerProperties.KeyNumber keyNumber) {
        return ByteHelper.concat(GET_KEY_VERSION_CMD, new byte[]{keyNumber.getValue()});
    }

    public static byte[] changeKeySettingsCommand(byte[] encryptedKeySettings) {
        return ByteHelper.concat(CHANGE_KEY_SETTINGS_CMD, encryptedKeySettings);
    }

    public static byte[] changeKey(KeyManagerProperties.KeyNumber keyNumber, byte[] encryptedKeyData) {
        return ByteHelper.concat(CHANGE_KEY_CMD, new byte[]{keyNumber.getValue()}, encryptedKeyData);
    }

    public static byte[] getKeySettingsCommand() {
        return GET_KEY_SETTINGS_CMD;
    }

    public static byte[] initializeKeySetCommand(KeyManagerProperties.KeySet keySetNumber, boolean secondApplicationEnabled,
                                                 KeyManagerProperties.EncryptionType keySetType) {
        // The first parameter byte sets bit 7 when secondApplicationEnabled is true and adds the
        // key set value below that bit, so key set 0x02 with the flag set gives 0x82. The second
        // byte is the encryption type value.
        return ByteHelper.concat(INITIALIZE_KEY_SET_CMD, new byte[]{(byte) ((secondApplicationEnabled ? 0x80 : 0x00) +
                keySetNumber.getValue()), (byte) keySetType.getValue()});
    }

    public static byte[] finalizeKeySetCommand(KeyManagerProperties.KeySet keySetNumber, boolean secondApplicationEnabled,
                                               byte keySetVersion) {
        // Uses the same key set byte as initializeKeySetCommand, followed by the caller's version
        // byte. Key set 0x02 with the flag set and version 0x01 gives 57 82 01.
        return ByteHelper.concat(FINALIZE_KEY_SET_CMD, new byte[]{(byte) ((secondApplicationEnabled ? 0x80 : 0x00) +
                keySetNumber.getValue()), keySetVersion});
    }

    public static byte[] changeKeyEv2Command(byte keySetNumber, KeyManagerProperties.KeyNumber keyNumber, byte[] encryptedKeyData) {
        // Here the key set number is a raw byte, so no flag bit is added to it as in the
        // KeySet-based methods.
        return ByteHelper.concat(CHANGE_KEY_EV2_CMD, new byte[]{keySetNumber, keyNumber.getValue()}, encryptedKeyData);

    }

    public static byte[] rollKeySetCommand(KeyManagerProperties.KeySet keySetNumber) {
        return ByteHelper.concat(ROLL_KEY_SET_CMD, new byte[]{keySetNumber.getValue()});

    }
}
