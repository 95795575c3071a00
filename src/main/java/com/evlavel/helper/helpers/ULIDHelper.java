package com.evlavel.helper.helpers;

public class ULIDHelper {
    public static String getULID() {
        return ULIDI.random();
    }
}
