/*
 * Builds command APDUs for SAM authentication, lock, unlock, activation and killing authentication
 * from fixed templates laid out as CLA, INS, P1, P2, Lc, data bytes and a trailing Le. Methods
 * taking key numbers copy a template and fill its data bytes from index 5 onward. Methods taking a
 * byte array rebuild the command around new data through extendCommandWithData. Parameterless
 * methods return the template array itself, so callers must not write into it.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu;

import java.util.Arrays;

public class AuthLockUnlockCommands {
    private static final byte[] AUTH_TDEA_CMD = new byte[] { (byte) 0x80, (byte) 0xA4, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00 };
    private static final byte[] AUTH_AES_CMD = new byte[] { (byte) 0x80, (byte) 0xA4, 0x00, 0x00, 0x03, 0x00, 0x00, 0x00, 0x00 };
    private static final byte[] UNLOCK_CMD = new byte[] { (byte) 0x80, (byte) 0x10, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00 };
    private static final byte[] LOCK_WITH_KEY_CMD = new byte[] { (byte) 0x80, (byte) 0x10, 0x02, 0x00, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00 };
    private static final byte[] ACTIVATE_SAM_CMD = new byte[] { (byte) 0x80, (byte) 0x10, 0x03, 0x00, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    private static final byte[] KILL_ALL_AUTH_CMD = new byte[] { (byte) 0x80, (byte) 0xCA, 0x00, 0x00 };
    private static final byte[] KILL_PICC_AUTH_CMD = new byte[] { (byte) 0x80, (byte) 0xCA, 0x01, 0x00 };

    public static byte[] authenticateAesKeyApduCommand(byte keyEntryNumber, byte keyVersion, byte hostMode) {
        // The template is copied so the shared array stays unchanged. Indexes 5 to 7 are the three
        // data bytes counted by Lc 3, and index 8 stays the 00 Le.
        byte[] cmd = Arrays.copyOf(AUTH_AES_CMD, AUTH_AES_CMD.length);
        cmd[5] = keyEntryNumber;
        cmd[6] = keyVersion;
        cmd[7] = hostMode;

        return cmd;
    }

    public static byte[] authenticateAesKeyApduCommand(byte[] data) {
        return extendCommandWithData(AUTH_AES_CMD, data);
    }
    public static byte[] authenticateAesDefaultKeyReferenceApduCommand() {
        return AUTH_AES_CMD;
    }

    public static byte[] authenticateTdeaKeyApduCommand(byte keyEntryNumber, byte keyVersion) {
        // Only indexes 5 and 6 are data here, since this template's Lc is 2; index 7 is its Le.
        byte[] cmd = Arrays.copyOf(AUTH_TDEA_CMD, AUTH_TDEA_CMD.length);
        cmd[5] = keyEntryNumber;
        cmd[6] = keyVersion;

        return cmd;
    }

    public static byte[] authenticateTdeaKeyApduCommand(byte[] data) {
        return extendCommandWithData(AUTH_TDEA_CMD, data);
    }

    public static byte[] authenticateTdeaDefaultKeyReferenceApduCommand() {
        return AUTH_TDEA_CMD;
    }

    public static byte[] unlockApduCommand(byte keyEntryNum, byte keyVer) {
        byte[] cmd = Arrays.copyOf(UNLOCK_CMD, UNLOCK_CMD.length);
        cmd[5] = keyEntryNum;
        cmd[6] = keyVer;

        return cmd;
    }

    public static byte[] unlockWithDefaultKeyReferenceApduCommand() {
        return UNLOCK_CMD;
    }

    public static byte[] unlockWithDefaultKeyReferenceApduCommand(byte[] data) {
        return extendCommandWithData(UNLOCK_CMD, data);
    }

    public static byte[] lockWithKeyReferenceApduCommand(byte keyEntryNum, byte keyVer) {
        return null;
    }

    public static byte[] lockWithDefaultKeyReferenceApduCommand() {
        return LOCK_WITH_KEY_CMD;
    }

    public static byte[] activateSamApduCommand() {
        return ACTIVATE_SAM_CMD;
    }

    public static byte[] activateSamApduCommand(byte[] data) {
        return extendCommandWithData(ACTIVATE_SAM_CMD, data);
    }

    public static byte[] killAnyAuthenticationApduCommand() {
        return KILL_ALL_AUTH_CMD;
    }

    public static byte[] killPiccAuthenticationApduCommand() {
        return KILL_PICC_AUTH_CMD;
    }

    /**
     * Keeps only the first four header bytes of the template, then writes Lc, the data and a 00
     * Le, so the output is data.length plus 6 bytes; for 3 data bytes that is 9. Data must fit the
     * single Lc byte, at most 255.
     */
    private static byte[] extendCommandWithData(byte[] command, byte[] data) {
        byte[] cmd = new byte[6 + data.length];

        System.arraycopy(command, 0, cmd, 0, 4);

        cmd[4] = (byte) data.length;
        System.arraycopy(data, 0, cmd, 5, data.length);
        cmd[cmd.length - 1] = 0x00;

        return cmd;
    }
}
