/*
 * Builds the raw command byte arrays for authentication: a reader-level UID request, a first
 * authentication sent as two commands, a following authentication, and a reset. Each builder puts
 * a one-byte command code in front of its arguments. The methods only assemble bytes and send
 * nothing.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.mfpluscommands;

import com.evlavel.helper.helpers.ByteHelper;

/**
 * Class containing utility functions (and constants) for the Authentication of the MIFARE Plus card.
 * @see com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.PiccManagerMfPlusS
 */
public class AuthenticationCommands {
    /**
     * getCurrentCardUid returns this shared array itself, so callers must not modify it. The same
     * holds for the reset command.
     */
    private static final byte[] GET_CURRENT_CARD_UID_CMD = new byte[] {(byte) 0xFF, (byte) 0xCA, 0x00, 0x00, 0x00};
    private static final byte[] FIRST_AUTH_CMD = new byte[] {0x70};
    private static final byte[] FIRST_AUTH_PART2_CMD = new byte[] {0x72};
    private static final byte[] FOLLOWING_AUTH_CMD = new byte[] {0x76};
    private static final byte[] RESET_AUTH_CMD = new byte[] {0x78};

    public static byte[] getCurrentCardUid() {
        return GET_CURRENT_CARD_UID_CMD;
    }

    /**
     * With no capability bytes, a zero length byte ends the command. Otherwise the length of
     * pcdCap2 is written as one byte before the bytes themselves. For example, three capability
     * bytes give 0x70, keyAddress, 0x03, then those three bytes.
     */
    public static byte[] firstAuthenticationCommand(byte[] keyAddress, byte[] pcdCap2) {
        byte[] cmd;
        if (pcdCap2 == null)
            cmd = ByteHelper.concat(FIRST_AUTH_CMD, keyAddress, new byte[] {0});
        else
            cmd = ByteHelper.concat(FIRST_AUTH_CMD, keyAddress, new byte[] {(byte) pcdCap2.length}, pcdCap2);

        return cmd;
    }

    /**
     * Second command of the first authentication: the challenge bytes follow code 0x72 unchanged.
     */
    public static byte[] firstAuthenticationPart2(byte[] challenge) {
        return ByteHelper.concat(FIRST_AUTH_PART2_CMD, challenge);
    }

    public static byte[] followingAuthenticationCommand(byte[] keyAddress) {
        return ByteHelper.concat(FOLLOWING_AUTH_CMD, keyAddress);
    }

    public static final byte[] resetAuthenticationCommand() {
        return RESET_AUTH_CMD;
    }
}
