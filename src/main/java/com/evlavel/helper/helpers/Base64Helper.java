/*
 * Static wrappers over java.util.Base64 that turn bytes into Base64 text and back, in the standard
 * or URL-safe alphabet.
 */
package com.evlavel.helper.helpers;

import java.util.Base64;

public class Base64Helper {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return Base64.getDecoder().decode(data);
    }

    /**
     * The URL-safe alphabet uses - and _ in place of + and /, and padding is kept.
     */
    public static String urlSafeEncode(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    public static byte[] urlSafeDecode(String data) {
        return Base64.getUrlDecoder().decode(data);
    }
}
