package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;

/**
 * Splits a raw terminal reply into status and data. The layout depends on whether the card
 * answered in native or ISO 7816 wrapped form.
 */
public class ApduResponse {

    private byte[] data;
    private byte[] status;

    public ApduResponse(byte[] terminalResponse, boolean nativeResponseEnabled) throws DesFireException {
        if (nativeResponseEnabled) {
            // A one-byte native reply carries only the status, so data stays null and callers must
            // handle a null data array.
            if (terminalResponse.length == 1) {
                this.data = null;
                this.status = terminalResponse;
            } else {
                // sw1 (status) is on the first byte
                this.status = ByteHelper.subArray(terminalResponse, 0, 1);
                // bytes 1 to n - 1 (n = length of response) are the data
                this.data = ByteHelper.subArray(terminalResponse, 1, terminalResponse.length - 1);
            }
        } else {
            // ISO7816 Response data should be at least 2 bytes long (SW1+SW2)
            if (terminalResponse.length < 2) {
                throw new DesFireException("Terminal ISO 7816 response data should be at least 2 bytes long.");
            } else if (terminalResponse.length == 2) {
                this.data = null;
                this.status = terminalResponse;
            } else {
                // ISO replies put SW1 SW2 last. For example, the 5-byte reply AA BB CC 91 00 gives
                // data AA BB CC and status 91 00.
                this.data = new byte[terminalResponse.length - 2];
                this.status = new byte[2];
                System.arraycopy(terminalResponse, 0, this.data, 0, terminalResponse.length - 2);
                System.arraycopy(terminalResponse, terminalResponse.length - 2, this.status, 0, 2);
            }
        }
    }

    /**
     * @return the data
     */
    public byte[] getData() {
        return this.data;
    }

    /**
     * @return the status
     */
    public byte[] getStatus() {
        return this.status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(byte[] status) {
        this.status = status;
    }
}
