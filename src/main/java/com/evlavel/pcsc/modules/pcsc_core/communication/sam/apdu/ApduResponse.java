/*
 * Splits a raw terminal response into its last two status bytes and the data before them, and can
 * strip an 8-byte CMAC from the end of that data.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;

public class ApduResponse {
    private byte[] data;
    private byte[] status;

    public ApduResponse(byte[] terminalResponse) throws SamException {

        if(terminalResponse.length < 2)
            throw new SamException("Terminal response data should be at least 2 bytes long.");

        // A two-byte response has no data, so data stays null and status refers to the given array
        // itself.
        if(terminalResponse.length == 2) {
            this.data = null;
            this.status = terminalResponse;
        }
        else {
            this.data = new byte[terminalResponse.length - 2];
            this.status = new byte[2];

            System.arraycopy(terminalResponse, 0, this.data, 0, terminalResponse.length -2);
            System.arraycopy(terminalResponse, terminalResponse.length -2, this.status, 0, 2);
        }
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getStatus() {
        return this.status;
    }

    /**
     * Data shorter than 8 bytes is left unchanged.
     */
    public void removeCmac() {
        if (this.data != null && this.data.length >= 8) {
            this.data = ByteHelper.subArray(this.data, 0, this.data.length - 8);
        }
    }
}
