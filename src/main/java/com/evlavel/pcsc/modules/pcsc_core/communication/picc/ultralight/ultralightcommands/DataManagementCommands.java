/*
 * Builds raw Ultralight command byte arrays for block reads and writes. Each method puts a fixed
 * one-byte opcode in front of the block number, and the write form also appends the caller's data.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.ultralight.ultralightcommands;

import com.evlavel.helper.helpers.ByteHelper;

public class DataManagementCommands {

    private static final byte[] READ_CMD = new byte[]{0x30};
    private static final byte[] WRITE_CMD = new byte[]{(byte)0xa2};
    private static final byte[] COMPATIBILITY_WRITE_CMD = new byte[]{(byte)0xa0};

    /**
     * Read (30h)
     * >block no
     * */
    public static byte[] readCommand(byte blockNumber)
    {
        return ByteHelper.concat(READ_CMD, new byte[]{blockNumber});
    }

    /**
     * Write (A2h)
     * >block no
     * >data
     * */
    public static byte[] writeCommand(byte blockNumber, byte[] data)
    {
        // The bytes go in the order opcode, block number, data. The data length is not checked
        // here, so the caller must supply a payload of the right size.
        return ByteHelper.concat(WRITE_CMD, new byte[]{blockNumber}, data);
    }
    /**
     *
     * Compatibility Write (A0h)
     * >block no
     * */
    public static byte[] compatibilityWriteCommand(byte blockNumber)
    {
        return ByteHelper.concat(COMPATIBILITY_WRITE_CMD, new byte[]{blockNumber});
    }

}
