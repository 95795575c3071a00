/*
 * Static byte-array utilities for slicing, joining, hex text, bitwise transforms, one-byte
 * rotation, random bytes and packing numbers into bytes and back. Each method that returns an
 * array builds a new one and leaves its input arrays unchanged. The rotations and little-endian
 * writers are composed from subArray, concat and reverseArray. RANDOM is one SecureRandom shared
 * by every randomByteArray call.
 */
package com.evlavel.helper.helpers;

import java.security.SecureRandom;

/**
 * Byte array helpers. Multi-byte numbers are big-endian unless the name says LittleEndian; hex
 * text is upper case without separators.
 */
public class ByteHelper {
    /**
     * Lookup table from a nibble value 0 to 15 to its upper-case hex digit.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Copies length bytes of src from offset. */
    public static byte[] subArray(byte[] src, int offset, int length) {
        byte[] result = new byte[length];
        // Throws IndexOutOfBoundsException when offset plus length runs past src.
        System.arraycopy(src, offset, result, 0, length);
        return result;
    }

    /** Joins the parts in order; null parts are skipped. */
    public static byte[] concat(byte[]... parts) {
        // Lengths are summed first so the result is allocated once; for parts {1, 2}, null, {3}
        // the result is {1, 2, 3}.
        int length = 0;
        for (byte[] part : parts) {
            length += part == null ? 0 : part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            if (part != null) {
                System.arraycopy(part, 0, result, offset, part.length);
                offset += part.length;
            }
        }
        return result;
    }

    public static String byteArrayToHexString(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // b >> 4 sign-extends a negative byte, so the mask keeps only the high nibble: 0xA5
            // (-91) shifts to -6 (0xFFFFFFFA), masks to 0x0A and gives "A", then the low nibble
            // gives "5", for "A5".
            builder.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return builder.toString();
    }

    public static String byteToHexString(byte data) {
        return byteArrayToHexString(new byte[]{data});
    }

    /** Decodes hex text; returns null for text of odd length or with a character that is not a hex digit. */
    public static byte[] hexStringToByteArray(String hex) {
        // An empty string passes this check and decodes to an empty array.
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // Character.digit accepts both cases, so "a5" and "A5" both give 0xA5, and returns -1
            // for any other character.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /** XOR of two arrays of the same length. */
    public static byte[] xorArrays(byte[] first, byte[] second) {
        // The result is sized by first: extra bytes in a longer second are ignored, and a shorter
        // second throws ArrayIndexOutOfBoundsException.
        byte[] result = new byte[first.length];
        for (int i = 0; i < first.length; i++) {
            result[i] = (byte) (first[i] ^ second[i]);
        }
        return result;
    }

    /** ANDs every byte with mask. */
    public static byte[] maskArray(byte[] data, int mask) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Only the low 8 bits of mask survive the cast; a mask of 0xFE clears the lowest bit
            // of each byte.
            result[i] = (byte) (data[i] & mask);
        }
        return result;
    }

    public static byte[] reverseArray(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[data.length - 1 - i];
        }
        return result;
    }

    /** Rotates left by one byte: the first byte moves to the end. */
    public static byte[] rotLeft(byte[] data) {
        // {1, 2, 3} becomes {2, 3, 1}; an empty array fails, since subArray gets length -1.
        return concat(subArray(data, 1, data.length - 1), subArray(data, 0, 1));
    }

    /** Rotates right by one byte: the last byte moves to the front. */
    public static byte[] rotRight(byte[] data) {
        // {1, 2, 3} becomes {3, 1, 2}.
        return concat(subArray(data, data.length - 1, 1), subArray(data, 0, data.length - 1));
    }

    public static byte[] randomByteArray(int length) {
        byte[] result = new byte[length];
        RANDOM.nextBytes(result);
        return result;
    }

    public static byte[] shortToBytes(int value) {
        // Only the low 16 bits of value are kept: 0x1234 gives {0x12, 0x34}, and 0x12345 gives
        // {0x23, 0x45}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] shortToBytesLittleEndian(int value) {
        return reverseArray(shortToBytes(value));
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] intToBytesLittleEndian(int value) {
        return reverseArray(intToBytes(value));
    }

    public static byte[] longToBytes(long value) {
        byte[] result = new byte[8];
        // Fills from the last index backwards, shifting value right by 8 each step, so the lowest
        // byte lands at index 7.
        for (int i = 7; i >= 0; i--) {
            result[i] = (byte) value;
            value >>= 8;
        }
        return result;
    }

    public static short bytesToShort(byte[] data, int offset) {
        // & 0xFF stops sign extension before the OR; the cast can give a negative result, as
        // {0xFF, 0xFE} gives -2.
        return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }

    public static short bytesToShortLittleEndian(byte[] data, int offset) {
        // Same as bytesToShort with the two bytes swapped, so {0x34, 0x12} gives 0x1234.
        return (short) (((data[offset + 1] & 0xFF) << 8) | (data[offset] & 0xFF));
    }

    public static int bytesToIntLittleEndian(byte[] data, int offset) {
        int result = 0;
        // Reads from offset + 3 down to offset, so the byte at offset + 3 ends up highest: {0x01,
        // 0x00, 0x00, 0x00} gives 1.
        for (int i = 3; i >= 0; i--) {
            result = (result << 8) | (data[offset + i] & 0xFF);
        }
        return result;
    }

    public static long bytesToLong(byte[] data, int offset) {
        long result = 0;
        // Big-endian reader matching longToBytes; needs eight bytes from offset.
        for (int i = 0; i < 8; i++) {
            result = (result << 8) | (data[offset + i] & 0xFF);
        }
        return result;
    }
}
