/*
 * Builds two SAM commands with no data whose fifth byte is Le: getVersion returns the shared
 * template, and getRandom copies it and sets Le to the requested length.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu;

import java.util.Arrays;

public class GenericCommands {
    private static final byte[] GET_VERSION_CMD = new byte[] { (byte) 0x80, (byte) 0x60, 0x00, 0x00, 0x00 };
    private static final byte[] GET_RANDOM_CMD = new byte[] { (byte) 0x80, (byte) 0x84, 0x00, 0x00, 0x01 };

    public static byte[] getRandomApduCommand(byte len) {
        byte[] cmd = Arrays.copyOf(GET_RANDOM_CMD, GET_RANDOM_CMD.length);
        cmd[4] = len;
        return cmd;
    }

    public static byte[] getVersionApduCommand() {
        return GET_VERSION_CMD;
    }
}
