/*
 * Builds read and write command arrays. One leading code byte encodes whether data is encrypted
 * and which side carries a MAC, followed by the sector number bytes and then either a block count
 * (reads) or the supplied data (writes). The two read builders pick among the same eight codes.
 * One uses booleans plus whether a MAC was given, the other a MacReadSetting value. The arrays are
 * only assembled here; nothing is sent.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.mfpluscommands;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.PiccManagerMfPlusS;

public class DataManagementCommands {
    /**
     * The codes 0x30 to 0x33 are chosen only when a command MAC is requested, either as a non-null
     * mac or as MAC_ON_COMMAND or MAC_ON_BOTH. The codes 0x34 to 0x37 cover the cases without one.
     */
    private static final byte[] READ_MACED_COMMAND_CMD = new byte[] {0x30};
    private static final byte[] READ_MACED_COMMAND_AND_RESPONSE_CMD = new byte[] {0x31};
    private static final byte[] READ_PLAIN_MACED_COMMAND_CMD = new byte[] {0x32};
    private static final byte[] READ_PLAIN_MACED_COMMAND_AND_RESPONSE_CMD = new byte[] {0x33};
    private static final byte[] READ_UNMACED_CMD = new byte[] {0x34};
    private static final byte[] READ_MACED_RESPONSE_CMD = new byte[] {0x35};
    private static final byte[] READ_PLAIN_UNMACED_CMD = new byte[] {0x36};
    private static final byte[] READ_PLAIN_MACED_RESPONSE_CMD = new byte[] {0x37};

    private static final byte[] WRITE_MACED_COMMAND_CMD = new byte[] {(byte) 0xA0};
    private static final byte[] WRITE_MACED_COMMAND_AND_RESPONSE_CMD = new byte[] {(byte) 0xA1};
    private static final byte[] WRITE_PLAIN_MACED_COMMAND_CMD = new byte[] {(byte) 0xA2};
    private static final byte[] WRITE_PLAIN_MACED_COMMAND_AND_RESPONSE_CMD = new byte[] {(byte) 0xA3};

    /**
     * A non-null mac selects among 0x30 to 0x33 and is appended last. A null mac selects among
     * 0x34 to 0x37 and adds nothing. For example, encryption on, response MAC off and a given mac
     * yield 0x30, the sector bytes, the count, then the mac bytes.
     */
    public static byte[] read(byte[] sectorNumber, byte numberOfBlocks2Read, byte[] mac, boolean encryptionEnabled, boolean responseMacEnabled) {
        byte[] cmd;
        // The eight branches cover every combination of the three conditions. The final else is
        // reached only with encryption off, response MAC on and a null mac, giving 0x37.
        if (encryptionEnabled && !responseMacEnabled && mac != null)
            cmd = READ_MACED_COMMAND_CMD;
        else if (encryptionEnabled && responseMacEnabled && mac != null)
            cmd = READ_MACED_COMMAND_AND_RESPONSE_CMD;
        else if (!encryptionEnabled && !responseMacEnabled && mac != null)
            cmd = READ_PLAIN_MACED_COMMAND_CMD;
        else if (!encryptionEnabled && responseMacEnabled && mac != null)
            cmd = READ_PLAIN_MACED_COMMAND_AND_RESPONSE_CMD;
        else if (encryptionEnabled && !responseMacEnabled && mac == null)
            cmd = READ_UNMACED_CMD;
        else if (encryptionEnabled && responseMacEnabled && mac == null)
            cmd = READ_MACED_RESPONSE_CMD;
        else if (!encryptionEnabled && !responseMacEnabled && mac == null)
            cmd = READ_PLAIN_UNMACED_CMD;
        else
            cmd = READ_PLAIN_MACED_RESPONSE_CMD;

        // The block count is wrapped as a single byte after the sector bytes.
        cmd = ByteHelper.concat(cmd, sectorNumber, new byte[] {numberOfBlocks2Read});
        if (mac != null)
            cmd = ByteHelper.concat(cmd, mac);

        return cmd;
    }

    /**
     * Unlike the boolean overload, this builder never appends a MAC. MAC_ON_RESPONSE without
     * encryption, and any type matching no branch (including null), fall through to 0x37.
     */
    public static byte[] read(PiccManagerMfPlusS.MacReadSetting type, boolean encryptionEnabled, byte[] sectorNumber, byte numberOfBlocks2Read) {
        byte[] cmd;
        if (encryptionEnabled && type == PiccManagerMfPlusS.MacReadSetting.MAC_ON_COMMAND)
            cmd = READ_MACED_COMMAND_CMD;
        else if (encryptionEnabled && type == PiccManagerMfPlusS.MacReadSetting.MAC_ON_BOTH)
            cmd = READ_MACED_COMMAND_AND_RESPONSE_CMD;
        else if (!encryptionEnabled && type == PiccManagerMfPlusS.MacReadSetting.MAC_ON_COMMAND)
            cmd = READ_PLAIN_MACED_COMMAND_CMD;
        else if (!encryptionEnabled && type == PiccManagerMfPlusS.MacReadSetting.MAC_ON_BOTH)
            cmd = READ_PLAIN_MACED_COMMAND_AND_RESPONSE_CMD;
        else if (encryptionEnabled && type == PiccManagerMfPlusS.MacReadSetting.NO_MAC)
            cmd = READ_UNMACED_CMD;
        else if (encryptionEnabled && type == PiccManagerMfPlusS.MacReadSetting.MAC_ON_RESPONSE)
            cmd = READ_MACED_RESPONSE_CMD;
        else if (!encryptionEnabled && type == PiccManagerMfPlusS.MacReadSetting.NO_MAC)
            cmd = READ_PLAIN_UNMACED_CMD;
        else
            cmd = READ_PLAIN_MACED_RESPONSE_CMD;

        return ByteHelper.concat(cmd, sectorNumber, new byte[] {numberOfBlocks2Read});
    }

    /**
     * Encryption picks the pair 0xA0/0xA1 over the plain pair 0xA2/0xA3, and a response MAC picks
     * the second code of each pair. For example, encrypted without a response MAC gives 0xA0.
     */
    public static byte[] write (byte[] sectorNumber, byte[] macedData, boolean encryptedEnabled, boolean responseMacEnabled) {
        byte[] cmd;
        if (encryptedEnabled && responseMacEnabled)
            cmd = WRITE_MACED_COMMAND_AND_RESPONSE_CMD;
        else if (encryptedEnabled)
            cmd = WRITE_MACED_COMMAND_CMD;
        else if (responseMacEnabled)
            cmd = WRITE_PLAIN_MACED_COMMAND_AND_RESPONSE_CMD;
        else
            cmd = WRITE_PLAIN_MACED_COMMAND_CMD;


        // No separate MAC argument exists here; macedData is appended unchanged after the sector
        // bytes.
        return ByteHelper.concat(cmd, sectorNumber, macedData);
    }
}
