package com.evlavel.pcsc.modules.pcsc_core.communication.picc.ultralight.ultralightcommands;

import com.evlavel.helper.helpers.ByteHelper;

public class AuthenticationCommands {

    private static final byte[] GET_CURRENT_CARD_UID_CMD = new byte[]{(byte)0xFF, (byte)0xCA, 0x00, 0x00, 0x00};
    private static final byte[] AUTHENTICATE_PART1_CMD = new byte[]{0x1a, (byte)0x00};
    private static final byte[] AUTHENTICATE_PART2_CMD = new byte[]{(byte)0xAF};

    /**
     * Command to get the UID of the current card
     * return byte[]
     * */
    public static byte[] getCurrentCardUidCommand() {
        // Returns the shared static array itself, so a caller that changes its bytes changes the
        // command for every later call.
        return GET_CURRENT_CARD_UID_CMD;
    }
    
    /**
     * First part of the authentication
     * return byte[]
     * */
    public static byte[] authenticatePart1Command()
    {
        return AUTHENTICATE_PART1_CMD;
    }

    /**
     * Concatenate: authenticate part 2 command + cardKey
     * */
    public static byte[] authenticatePart2Command(byte[] cardKey){
        // The result is AFh followed by the card key bytes. The key length is not checked here.
        return ByteHelper.concat(AUTHENTICATE_PART2_CMD, cardKey);
    }

}
