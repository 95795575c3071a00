/*
 * Builds the write-perso command, code 0xA8 followed by the key address and key bytes. It also
 * returns the shared single-byte 0xAA commit command, which callers must not modify.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.mfpluscommands;

import com.evlavel.helper.helpers.ByteHelper;

public class PrepersonalisationCommands {
    private static final byte[] WRITE_PERSO = new byte[] {(byte) 0xA8};
    private static final byte[] COMMIT_PERSO = new byte[] {(byte) 0xAA};

    public static byte[] writePersoCommand(byte[] keyAddress, byte[] key) {
        return ByteHelper.concat(WRITE_PERSO, keyAddress, key);
    }

    public static byte[] commitPersoCommand() {
        return COMMIT_PERSO;
    }
}
