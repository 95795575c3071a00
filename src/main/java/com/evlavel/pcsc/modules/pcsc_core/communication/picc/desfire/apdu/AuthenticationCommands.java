package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;

/**
 * Builds native-format authentication frames. The first byte is the command code and the
 * parameters follow with no length prefix, except for the EV2First capability block.
 */
public class AuthenticationCommands {

    /**
     * This is already a complete five-byte APDU for the terminal, not a native card command.
     * Wrapping it with isoWrap would bury it inside a card command.
     */
    private static final byte[] GET_CURRENT_CARD_UID_CMD = new byte[]{(byte) 0xFF, (byte) 0xCA, 0x00, 0x00, 0};
    private static final byte[] AUTHENTICATE_EV2_FIRST_CMD = new byte[]{0x71};
    private static final byte[] AUTHENTICATE_EV2_NONFIRST_CMD = new byte[]{0x77};
    private static final byte[] AUTHENTICATE_EV1_FIRST_CMD = new byte[]{(byte) 0xAA};
    private static final byte[] AUTHENTICATE_PART2_CMD = new byte[]{(byte) 0xAF};
    private static final byte[] AUTHENTICATE_NATIVE_CMD = new byte[]{(byte) 0x0A};
    private static final byte[] COMMIT_READER_ID_CMD = new byte[]{(byte) 0xC8};

    /**
     * Returns an APDU instructing the card to perform the AuthenticateEV2First step of the authentication procedure with the given key number
     *
     * @param keyNumber The number of the card key to use in the authentication procedure [ 1 byte ]
     * @param pcdCap2   The optional capabilities of the PCD (Terminal)
     * @return The command APDU to send to the card
     */
    public static byte[] authenticateEv2FirstCommand(KeyManagerProperties.KeyNumber keyNumber, byte[] pcdCap2) {
        byte[] cmd = ByteHelper.concat(AUTHENTICATE_EV2_FIRST_CMD, new byte[]{keyNumber.getValue()});
        // The capability bytes are preceded by their count. Key 0x01 with null gives 71 01 00, and
        // with two capability bytes xx yy it gives 71 01 02 xx yy.
        if (pcdCap2 != null) {
            cmd = ByteHelper.concat(cmd, new byte[]{(byte) pcdCap2.length}, pcdCap2);
        } else {
            cmd = ByteHelper.concat(cmd, new byte[]{0});
        }
        return cmd;
    }

    /**
     * Returns an APDU instructing the card to perform the AuthenticateEV1First step of the authentication procedure with the given key number
     *
     * @param keyNumber The number of the card key to use in the authentication procedure [ 1 byte ]
     * @return The command APDU to send to the card
     */
    public static byte[] authenticateEv1FirstCommand(KeyManagerProperties.KeyNumber keyNumber) {
        // Unlike EV2First, no capability length byte follows the key number, so the frame is
        // always two bytes.
        return ByteHelper.concat(AUTHENTICATE_EV1_FIRST_CMD, new byte[]{keyNumber.getValue()});
    }

    /**
     * Returns an APDU instructing the card to perform the AuthenticateEV2NonFirst step of the authentication procedure with the given key number
     *
     * @param keyNumber The number of the card key to use in the authentication procedure [ 1 byte ]
     * @return The command APDU to send to the card
     */
    public static byte[] authenticateEv2NonFirstCommand(KeyManagerProperties.KeyNumber keyNumber) {
        return ByteHelper.concat(AUTHENTICATE_EV2_NONFIRST_CMD, new byte[]{keyNumber.getValue()});
    }

    /**
     * Returns an APDU instructing the PCSC terminal to give up the current card's UID
     *
     * @return The command APDU to send to the card
     */
    public static byte[] getCurrentCardUidCommand() {
        // This returns the shared static array, so a caller that modifies it changes every later
        // UID request.
        return GET_CURRENT_CARD_UID_CMD;
    }

    /**
     * Returns an APDU communicating the card's challenge encrypted with the negotiated key.
     *
     * @param challenge The encrypted challenge [ 16 bytes ]
     * @return The command APDU to send to the card
     */
    public static byte[] authenticateEv2FirstPart2Command(byte[] challenge) {
        // The challenge follows the continuation code directly, with no key or length byte, so the
        // caller must pass exactly the bytes the card expects.
        return ByteHelper.concat(AUTHENTICATE_PART2_CMD, challenge);
    }

    /**
     * Returns the command "Authenticate" as APDU
     * Native format
     *
     * @param keyNumber The number of the card key to use in the authentication procedure [ 1 byte ]
     * @return The command APDU to send to the card
     */
    public static byte[] authenticateNativeFirstCommand(byte keyNumber) {
        // This takes a raw byte rather than a KeyNumber, so any value is sent unchanged.
        return ByteHelper.concat(AUTHENTICATE_NATIVE_CMD, new byte[]{keyNumber});
    }

    /**
     * Returns an APDU committing the negotiated reader id to the card
     *
     * @param tmri The reader id to commit [ 16 bytes ]
     * @return The command APDU to send to the card
     */
    public static byte[] commitReaderIdCommand(byte[] tmri) {
        return ByteHelper.concat(COMMIT_READER_ID_CMD, tmri);
    }

}
