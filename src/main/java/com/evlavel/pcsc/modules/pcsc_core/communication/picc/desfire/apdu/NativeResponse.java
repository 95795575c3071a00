/*
 * Splits a native reply into its leading status byte and the bytes after it. The reply 00 A1 B2
 * gives status 0x00 and data A1 B2, and an empty reply throws DesFireException.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;


public class NativeResponse {
    private byte[] data;
    private byte status;

    public NativeResponse(byte[] terminalResponse) throws DesFireException {

        if(terminalResponse.length<1)
            throw new DesFireException("Terminal native response data should be at least 1 byte long.");

        // A status-only reply leaves data null rather than empty, so callers of getData must check
        // for null.
        if(terminalResponse.length==1) {
            data = null;
            status = terminalResponse[0];
        }
        else {
            status = terminalResponse[0];

            // takes all the remaining bytes excluding the first byte (status)
            data = ByteHelper.subArray(terminalResponse, 1, terminalResponse.length - 1);
        }
    }



    public byte[] getData() {
        return data;
    }

    public byte getStatus() {
        return status;
    }
}
