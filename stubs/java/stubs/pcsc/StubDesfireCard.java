/*
 * Stand-in for the device: a test double that replaces a real DESFire card on the contactless
 * PC/SC reader. For now it only answers the reader's UID command.
 */
package stubs.pcsc;

import com.evlavel.helper.helpers.ByteHelper;

public class StubDesfireCard {
    private static final byte[] UID = ByteHelper.hexStringToByteArray("04A1B2C3D4E580");

    public byte[] process(byte[] apdu) {
        if (apdu[0] == (byte) 0xFF && apdu[1] == (byte) 0xCA) {
            return ByteHelper.concat(UID, new byte[]{(byte) 0x90, 0x00});
        }
        return new byte[]{0x6D, 0x00};
    }
}
