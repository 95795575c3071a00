/*
 * Stand-in for the device: the PICC side of the stand-in SAM (StubSam hands it DESFire PICC
 * authentication, apply and remove secure messaging and change PICC key). Instead of DESFire
 * cryptography it agrees with StubDesfireCard on a simple keyed exchange: it answers the card's
 * random with AES(key, random) and wraps a new PICC key as AES-CBC(old key, new key | new key).
 * Keys are its key entries, diversified as AES(key, input) when the command asks for it. Its MACs
 * are 8 zero bytes.
 */
package stubs.pcsc;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.helper.helpers.crypto.AESHelper;

import java.util.Arrays;
import java.util.function.BiFunction;

public class StubSamPicc {
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] MORE = {(byte) 0x90, (byte) 0xAF};
    private static final byte[] NOT_FOUND = {0x6A, (byte) 0x82};

    // Key entry number and version to key, null if there is none.
    private final BiFunction<Byte, Byte, byte[]> keys;

    public StubSamPicc(BiFunction<Byte, Byte, byte[]> keys) {
        this.keys = keys;
    }

    public byte[] process(byte[] apdu) {
        byte p1 = apdu[2];
        byte[] data = ByteHelper.subArray(apdu, 5, apdu[4] & 0xFF);
        switch (apdu[1]) {
            case 0x0A:
                // Part 1: key number and version (and 00 in the EV2 form), the card's 16-byte
                // random, diversification input. Part 2 (P1 00) carries only the card's answer,
                // which is never 18 bytes long.
                if (p1 == 0 && data.length != 18) {
                    return OK;
                }
                int at = (p1 & 0x80) != 0 ? 3 : 2;
                byte[] input = ByteHelper.subArray(data, at + 16, data.length - at - 16);
                byte[] key = key(data[0], data[1], input.length > 0, input);
                return key == null ? NOT_FOUND : ByteHelper.concat(AESHelper.encrypt(ByteHelper.subArray(data, at, 16), key), new byte[16], MORE);
            case (byte) 0xAE: // apply: a MAC with the last frame, except in plain mode (P2 00)
                return apdu[3] == 0 ? OK : p1 == 0 ? ByteHelper.concat(new byte[8], OK) : MORE;
            case (byte) 0xAD: // remove
                return p1 == 0 ? OK : MORE;
            case (byte) 0xC4:
                // [key set, key number,] old key number and version, new key number and version,
                // diversification input; P1 bit 2 diversifies the old key, bit 1 the new one.
                at = (apdu[3] & 0x20) != 0 ? 2 : 0;
                input = ByteHelper.subArray(data, at + 4, data.length - at - 4);
                byte[] oldKey = key(data[at], data[at + 1], (p1 & 0x04) != 0, input);
                byte[] newKey = key(data[at + 2], data[at + 3], (p1 & 0x02) != 0, input);
                return oldKey == null || newKey == null ? NOT_FOUND : ByteHelper.concat(AESHelper.encrypt(ByteHelper.concat(newKey, newKey), oldKey), OK);
            default:
                return new byte[]{0x6D, 0x00};
        }
    }

    private byte[] key(byte number, byte version, boolean diversify, byte[] input) {
        byte[] key = keys.apply(number, version);
        return key == null || !diversify ? key : AESHelper.encrypt(Arrays.copyOf(input, 16), key);
    }
}
