/*
 * Immutable holder for one reply from the reader. It is filled either field by field or from a
 * parsed BER-TLV response. There are no setters, so the values fixed by the chosen constructor are
 * final.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers;

import com.evlavel.pcsc.modules.pcsc_core.communication.readers.acs.BerTlvResponse;

public class ReaderResponse {

    /**
     * Only the full constructor sets this. The BER-TLV constructor leaves it null.
     */
    private byte[] rfControllerStatus;
    private byte pcb;
    private byte cid;
    private byte nativeResponse;
    private byte[] responseData;
    private byte[] apduResponse;
    private byte[] readerResponse;

    /**
     * Creates a response whose arrays are null and whose bytes are 0.
     */
    public ReaderResponse() {
    }

    public ReaderResponse(byte[] rfControllerStatus, byte pcb, byte cid, byte nativeResponse, byte[] responseData, byte[] apduResponse, byte[] readerResponse) {
        this.rfControllerStatus = rfControllerStatus;
        this.pcb = pcb;
        this.cid = cid;
        this.nativeResponse = nativeResponse;
        this.responseData = responseData;
        this.apduResponse = apduResponse;
        this.readerResponse = readerResponse;
    }

    /**
     * Copies the received data, status bytes and reader status straight from the parsed response.
     */
    public ReaderResponse(BerTlvResponse response) {
        this.responseData = response.getResponseReceivedData();
        this.apduResponse = response.getResponseStatus();
        this.nativeResponse = response.getResponseReceivedDataStatus();
        this.readerResponse = response.getReaderResponseStatus();

        // Without a header, pcb and cid stay 0. When a header is present, it must have at least
        // two bytes: byte 0 is the PCB and byte 1 is the CID.
        if (response.getResponseReceivedHeader() != null) {
            this.pcb = response.getResponseReceivedHeader()[0];
            this.cid = response.getResponseReceivedHeader()[1];
        }

    }

    public byte[] getRfControllerStatus() {
        return rfControllerStatus;
    }

    public byte getPcb() {
        return pcb;
    }

    public byte getCid() {
        return cid;
    }

    public byte getNativeResponse() {
        return nativeResponse;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public byte[] getApduResponse() {
        return apduResponse;
    }

    public byte[] getReaderResponse() {
        return readerResponse;
    }
}
