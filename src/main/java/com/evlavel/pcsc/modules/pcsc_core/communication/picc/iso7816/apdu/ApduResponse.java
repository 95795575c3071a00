package com.evlavel.pcsc.modules.pcsc_core.communication.picc.iso7816.apdu;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.iso7816.Iso7816Exception;

/**
 * Class representing a Smart Card APDU response.
 *
 *
 */
public class ApduResponse {

    private byte[] data;
    private byte[] status;

    /**
     * Constructor to construct an object of an APDU response from a terminal response (in form of an array of bytes). If
     * {@code nativeResponseEnabled} is set to true the first byte is taken as status and the rest as data; otherwise the
     * last two bytes are taken as status and the preceding bytes as data.
     *
     * @param terminalResponse The terminal raw APDU response.
     * @param nativeResponseEnabled Whether the response is in native format.
     * @throws Iso7816Exception
     */
    public ApduResponse(byte[] terminalResponse, boolean nativeResponseEnabled) throws Iso7816Exception {

        if (nativeResponseEnabled) {
            // A one-byte native reply holds only a status, so data stays null.
            if (terminalResponse.length == 1) {
                data = null;
                status = terminalResponse;
            } else {
                status = ByteHelper.subArray(terminalResponse, 0, 1);
                data = ByteHelper.subArray(terminalResponse, 1, terminalResponse.length - 1);
            }

        } else {
            // Fewer than two bytes cannot hold SW1 and SW2. A null response fails here with a
            // NullPointerException instead.
            if (terminalResponse.length < 2) {
                throw new Iso7816Exception("Terminal ISO 7816 response data should be at least 2 bytes long.");
            } else if (terminalResponse.length == 2) {
                // With no payload, data is null rather than an empty array, so callers must
                // null-check getData.
                data = null;
                status = terminalResponse;
            } else {
                // Example: 01 02 03 90 00 gives data 01 02 03 and status 90 00.
                data = new byte[terminalResponse.length - 2];
                status = new byte[2];
                System.arraycopy(terminalResponse, 0, data, 0, terminalResponse.length - 2);
                System.arraycopy(terminalResponse, terminalResponse.length - 2, status, 0, 2);
            }
        }
    }

    /**
     * @return Data byte array.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * @return Return the APDU response's status.
     */
    public byte[] getStatus() {
        return status;
    }

    /**
     * Sets the response status to the given value
     * @param status {@code byte[]} representing the ISO response status
     */
    public void setStatus(byte[] status) {
        // Replaces only the status; data is left as parsed.
        this.status = status;
    }
}
