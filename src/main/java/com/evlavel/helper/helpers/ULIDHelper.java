/*
 * Wraps the ulidj library so callers get a new random ULID string from one static call.
 */
package com.evlavel.helper.helpers;

import io.azam.ulidj.ULID;

public class ULIDHelper {
    public static String getULID() {
        return ULID.random();
    }
}
