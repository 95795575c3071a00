/*
 * Builds frames for a transparent exchange with a card. Fixed frames start and end the session and
 * turn RF on and off, and builders append a count byte and a payload to a four-byte shared prefix.
 * The start and end frames differ only at index 3, and the RF on and off frames differ only in
 * their last byte. Fixed frames are returned as the shared arrays themselves, so callers must not
 * modify them.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.omnikey.apdu;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.omnikey.OmnikeyReader;

public class TransparentSessionCommands {

    private final static byte[] START_TRANSPARENT_SESSION_CMD =  new byte[] {
            (byte) 0xFF, (byte) 0x68, 0x0E, 0x06, 0x01, 0x00
    };
    private final static byte[] END_TRANSPARENT_SESSION_CMD =  new byte[] {
            (byte) 0xFF, (byte) 0x68, 0x0E, 0x07, 0x01, 0x00
    };
    private final static byte[] RF_ON_CMD =  new byte[] {
            (byte) 0xFF, (byte) 0x68, 0x0E, 0x02, 0x01, 0x01
    };
    private final static byte[] RF_OFF_CMD =  new byte[] {
            (byte) 0xFF, (byte) 0x68, 0x0E, 0x02, 0x01, 0x00
    };
    private final static byte[] TRANSCEIVE_TRANSPARENT_CMD =  new byte[] {
            (byte) 0xFF, (byte) 0x68, 0x0E, 0x03
    };

    private final static byte[] SET_PROTOCOL_CMD =  new byte[] {
            (byte) 0xFF, (byte) 0x68, 0x0E, 0x00
    };

    private final static byte[] SET_SPEED_CMD =  new byte[] {
            (byte) 0xFF, (byte) 0x68, 0x0E, 0x01
    };

    private final static byte[] GET_VERSION_EV1_CMD =  new byte[] {
            (byte) 0x60
    };

    public static byte[] startTransparentSessionCommand() {
        return START_TRANSPARENT_SESSION_CMD;
    }
    public static byte[] endTransparentSessionCommand() {
        return END_TRANSPARENT_SESSION_CMD;
    }

    public static byte[] turnRfOnCommand() {
        return RF_ON_CMD;
    }
    public static byte[] turnRfOffCommand() {
        return RF_OFF_CMD;
    }

    /**
     * The count byte is 10 plus data.length, covering the header and the payload but not the
     * trailing 0. Two data bytes give 12 in an 18-byte frame. Because the sum is cast to a byte,
     * it is correct only for data up to 245 bytes.
     */
    public static byte[] transceiveTransparentCommand(byte[] data) {
        byte[] header = new byte[] {0x0B, 0x00, 0x00, 0x1A, 0x58, 0x70, 0x00, 0x00, 0x00, 0x00};
        byte[] cmd = ByteHelper.concat(TRANSCEIVE_TRANSPARENT_CMD, new byte[] {
                (byte) (header.length + data.length)
        }, header, data, new byte[] {0});
        return cmd;
    }

    public static byte[] setProtocolCommand(OmnikeyReader.ReaderProtocol protocol) {
        //FF 68 0E 00 01 01
        return ByteHelper.concat(SET_PROTOCOL_CMD, new byte[]{(byte) 0x01, protocol.getValue()});
    }

    public static byte[] setSpeed(byte txSpeed, byte rxSpeed) {
        return ByteHelper.concat(SET_SPEED_CMD, new byte[]{(byte) 0x03, txSpeed, rxSpeed, 0x00});
    }

    /**
     * Unlike transceiveTransparentCommand, the count byte 0x0B is written as a literal. It matches
     * the eleven bytes of headerAndData before its final zero.
     */
    public static byte[] activateLayer3() {
        //FF 68 0E 03 0B 0A 07 00 10 8D 80 00 00 00 00 26 00
        byte[] headerAndData = new byte[]{(byte) 0x0A, (byte) 0x07, 0x00, (byte) 0x10, (byte) 0x8D, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x26, 0x00};

        return ByteHelper.concat(TRANSCEIVE_TRANSPARENT_CMD, new byte[]{(byte) 0x0B}, headerAndData);
    }

    /**
     * Every byte here is fixed, so no card data is taken.
     */
    public static byte[] activateLayer4() {
        //FF 68 0E 03 0C 00 00 00 0A 58 70 00 00 00 00 93 20 FE
        byte[] header = new byte[] {0x00, 0x00, 0x00, 0x0A, 0x58, 0x70, 0x00, 0x00, 0x00, 0x00};
        return ByteHelper.concat(TRANSCEIVE_TRANSPARENT_CMD, new byte[] {0x0C}, header, new byte[] {(byte) 0x93, 0x20, (byte) 0xFE});
    }


    /**
     * Unlike the other builders, this frame carries no prefix or count byte: it is the one-byte
     * shared array, returned as is.
     */
    public static byte[] getDesfireVersion() {
        return GET_VERSION_EV1_CMD;
    }
}
