package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;

public class CommandHelper {

    /**
     * Wraps a native format command as a ISO7816-4 wrapped command
     *
     * @param nativeCommand The command to wrap
     * @return The command wrapped in ISO7816-4 format
     */
    public static byte[] isoWrap(byte[] nativeCommand) {
        // A bare command code becomes CLA 90, INS code, P1 P2 zero, no data field and Le 0.
        if (nativeCommand.length == 1) {
            return new byte[]{(byte) 0x90, nativeCommand[0], 0, 0, 0};
        }
        // Parameters become the data field, with Lc equal to the length minus the code byte and Le
        // 0 at the end. For example, 5A 01 02 03 becomes 90 5A 00 00 03 01 02 03 00. Lc is one
        // byte, so at most 255 parameter bytes can be framed.
        return ByteHelper.concat(new byte[]{(byte) 0x90, nativeCommand[0], 0, 0, (byte) (nativeCommand.length - 1)}, ByteHelper.subArray(nativeCommand, 1, nativeCommand.length - 1), new byte[]{0});
    }

    /**
     * Allows to generate the "access rights" bytes which encode the different rights for key numbers on a file
     *
     * @param readAccess      The key number which is required to read on a file
     * @param writeAccess     The key number which is required to (over)write on a file
     * @param readWriteAccess The key number which is required to both read and (over)write on a file
     * @param changeAccess    The key number which is required to change associated file settings
     */
    public static byte[] fileAccessRights(KeyManagerProperties.KeyNumber readAccess, KeyManagerProperties.KeyNumber writeAccess, KeyManagerProperties.KeyNumber readWriteAccess, KeyManagerProperties.KeyNumber changeAccess) {
        // Each key number is masked to its low nibble, and the pair containing change access goes
        // first. Read 1, write 2, read/write 3 and change 4 give {0x34, 0x12}.
        byte firstByte = (byte) (((readAccess.getValue() & 0xF) << 4) + (writeAccess.getValue() & 0xF));
        byte secondByte = (byte) (((readWriteAccess.getValue() & 0xF) << 4) + (changeAccess.getValue() & 0xF));
        return new byte[]{secondByte, firstByte};
    }

}
