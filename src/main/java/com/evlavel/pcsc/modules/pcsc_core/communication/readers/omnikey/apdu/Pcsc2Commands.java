/*
 * Builds a key-loading frame by appending the byte 0xA0, a key number, a declared key length and
 * the key bytes to a two-byte prefix.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.omnikey.apdu;

import com.evlavel.helper.helpers.ByteHelper;

public class Pcsc2Commands {

    private final static byte[] LOAD_KEY = {
            (byte) 0xff, (byte) 0x82
    };

    private final static byte[] GENERAL_AUTHENTICATE = {
            (byte) 0xff, (byte) 0x82, 0x00, 0x00
    };

    private final static byte[] READ_BINARY = {
            (byte) 0xFF, (byte) 0xB0
    };

    private final static byte[] WRITE_BINARY = {
            (byte) 0xFF, (byte) 0xD6
    };

    /**
     * keyLength is written as given and never compared with key.length, so the caller must keep
     * the two equal.
     */
    public static byte[] loadKeyCommand(byte keyNumber, byte keyLength, byte[] key) {
        return ByteHelper.concat(LOAD_KEY, new byte[] {(byte) 0xA0, keyNumber, keyLength}, key);
    }
}
