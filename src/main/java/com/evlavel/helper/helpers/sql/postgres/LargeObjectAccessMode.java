package com.evlavel.helper.helpers.sql.postgres;

import org.postgresql.largeobject.LargeObjectManager;

/**
 * Wraps the driver's bit flags; READWRITE is the bitwise OR of READ and WRITE.
 */
public enum LargeObjectAccessMode {
    /**
     * Supports only reading
     */
    READ(LargeObjectManager.READ),
    /**
     * Supports only writing
     */
    WRITE(LargeObjectManager.WRITE),
    /**
     * Supports both, reading and writing
     */
    READWRITE(LargeObjectManager.READ | LargeObjectManager.WRITE);

    private final int mode;

    private LargeObjectAccessMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
