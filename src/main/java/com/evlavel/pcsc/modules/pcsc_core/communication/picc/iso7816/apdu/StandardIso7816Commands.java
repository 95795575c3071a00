/*
 * Builds raw ISO 7816-4 command APDUs as byte arrays: READ BINARY and UPDATE BINARY addressed by
 * short file identifier, and SELECT by application name. Each command starts from a fixed CLA/INS
 * pair and appends P1, P2 and the length fields.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.iso7816.apdu;

import com.evlavel.helper.helpers.ByteHelper;

public class StandardIso7816Commands {

    private static final byte[] ISO_READ_BINARY = new byte[] { (byte) 0x00, (byte) 0xB0 };
    private static final byte[] ISO_UPDATE_BINARY = new byte[] { (byte) 0x00, (byte) 0xD6 };
    private static final byte[] ISO_SELECT_APP = new byte[] { 0x00, (byte) 0xA4 };

    public static byte[] isoReadCommand(byte fileId, byte offset) {
        // P1: short EF identifier with bit 8 set
        final byte p1Value = (byte) (0x80 | fileId);
        // The three trailing zero bytes form an extended-length Le. For fileId 0x02 and offset
        // 0x10 the result is 00 B0 82 10 00 00 00.
        return ByteHelper.concat(ISO_READ_BINARY, new byte[] { p1Value, offset }, ByteHelper.hexStringToByteArray("000000"));
    }

    public static byte[] isoUpdateCommand(byte fileId, byte offset, byte[] data) {
        // P1: short EF identifier with bit 8 set
        final byte p1Value = (byte) (0x80 | fileId);

        // Lc is built as six hex digits, so 5 data bytes give "000005", which becomes the bytes 00
        // 00 05 placed before the data.
        String len = String.format("%06X", data.length);
        return ByteHelper.concat(ISO_UPDATE_BINARY, new byte[] { p1Value, offset }, ByteHelper.hexStringToByteArray(len), data);
    }

    public static byte[] isoSelectApp(byte[] isoAppId) {
        // P1 04 selects by name. Lc is a single byte cast from the identifier length, so a 7-byte
        // identifier yields 00 A4 04 00 07 followed by the identifier.
        return ByteHelper.concat(ISO_SELECT_APP, new byte[] { 0x04, 0x00 }, new byte[] { (byte) isoAppId.length }, isoAppId);
    }

}
