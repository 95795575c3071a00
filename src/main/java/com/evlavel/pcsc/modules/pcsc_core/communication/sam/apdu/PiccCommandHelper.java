/*
 * Packs three key numbers into two access-rights bytes, lower byte first.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu;

import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;

public class PiccCommandHelper {
    public static byte[] getCreateTransactionMacFileAccessRights(KeyManagerProperties.KeyNumber readAccessKey, KeyManagerProperties.KeyNumber readWriteAccessKey, KeyManagerProperties.KeyNumber changeAccessKey) {
        // The read key fills the high nibble of the upper byte, with 0xF below it, while the
        // read-write and change keys fill the lower byte. Keys 1, 2 and 3 give {0x23, 0x1F}.
        byte upperByte = (byte)((readAccessKey.getValue() << 4) + 0xF);
        byte lowerByte = (byte)((readWriteAccessKey.getValue() << 4) + changeAccessKey.getValue());

        return new byte[] {lowerByte, upperByte};
    }
}
