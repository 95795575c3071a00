/*
 * Supplies fixed frames that open and close a session, which differ only in their last byte, and
 * wraps a caller's command inside a fixed 11-byte template followed by a single zero byte.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.omnikey.apdu;

import com.evlavel.helper.helpers.ByteHelper;

public class GenericSessionCommands {

    private final static byte[] INIT_SESSION = {
            (byte) 0xFF, (byte) 0xA0, 0x00, 0x07, 0x03, 0x01, 0x00, 0x01
    };

    private final static byte[] GENERIC_CMD = {
            (byte) 0xFF, (byte) 0xA0, 0x00, 0x05, 0x06, 0x01, 0x00, (byte) 0xF3, 0x00, 0x00, 0x64
    };

    private final static byte[] CLOSE_SESSION = {
            (byte) 0xFF, (byte) 0xA0, 0x00, 0x07, 0x03, 0x01, 0x00, 0x02
    };

    public static byte[] initSessionCommand() {
        return INIT_SESSION;
    }

    public static byte[] closeSession() {
        return CLOSE_SESSION;
    }

    public static byte[] genericCommand(byte[] command) {
        byte[] cmd = ByteHelper.concat(GENERIC_CMD, command, new byte[] {0});
        // Index 4 becomes 6 plus the command length, which counts the bytes from index 5 up to the
        // trailing zero; a 3-byte command gives 9 in a 15-byte frame.
        cmd[4] = (byte) ((byte) 6 + (byte) command.length);
        return cmd;
    }
}
