/*
 * Builds offline encipher, decipher and activation command APDUs for the SAM by joining a two-byte
 * CLA and INS prefix with P1, P2, Lc and data.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu;

import com.evlavel.helper.helpers.ByteHelper;

public class OfflineCommands {
    private static final byte[] DECIPHER_OFFLINE_CMD = new byte[] { (byte)0x80, 0x0D };
    private static final byte[] ENCIPHER_OFFLINE_CMD = new byte[] { (byte)0x80, 0x0E };

    private static final byte[] ACTIVATE_OFFLINE_CMD = new byte[] { (byte)0x80, 0x01 };

    public static byte[] decipherOfflineCommand(boolean lastMessage, byte[] data) {
        // P1 0xAF marks that more chunks follow and 0x00 marks the last one. Lc is the chunk
        // length and a 00 Le closes the command, so 10 non-final bytes give 80 0D AF 00 0A, the
        // data, then 00.
        byte p1 = !lastMessage ? (byte)0xAF : 0x00;
        return ByteHelper.concat(DECIPHER_OFFLINE_CMD, new byte[] { p1, 0x00, (byte)data.length }, data, new byte[] { (byte)0x00} );
    }

    public static byte[] encipherOfflineCommand(boolean lastMessage, byte[] data) {
        byte p1 = !lastMessage ? (byte)0xAF : 0x00;
        return ByteHelper.concat(ENCIPHER_OFFLINE_CMD, new byte[] { p1, 0x00, (byte)data.length }, data, new byte[] { (byte)0x00} );
    }

    public static byte[] activateOffline(byte keyNumber, byte keyVersion, byte[] diversificationInput) {
        // With diversification input, P1 becomes 01 and Lc grows by the input's length beyond the
        // two key bytes; no Le is appended.
        byte p1 = diversificationInput != null ? (byte)0x01 : 0x00;
        byte lc = diversificationInput != null ? (byte)(diversificationInput.length + 2) : 0x02;

        byte[] cmd = ByteHelper.concat(ACTIVATE_OFFLINE_CMD, new byte[] {p1, 0x00, lc, keyNumber, keyVersion });

        if(diversificationInput != null)
            cmd = ByteHelper.concat(cmd, diversificationInput);

        return cmd;
    }
}
