/*
 * Implements a ReaderManager whose transparent session needs only local framing. The layer
 * activation calls just record a state, and that state decides whether outgoing frames get a CRC
 * appended. Incoming frames lose their last two bytes and come back as a ReaderResponse with the
 * fixed status word 90 00. Operations this reader does not handle throw
 * UnsupportedOperationException.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.terminal_technologies;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.helper.helpers.crypto.CRC16Helper;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.CardProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderException;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderGlobals;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderResponse;

public abstract class TtReader implements ReaderManager {

    /**
     * Starts as NONE and is changed only by activateLayer3 and activateLayer4. transparentWrap
     * reads it, so the wrap output depends on which activation ran last.
     */
    private ReaderGlobals.ReaderState readerState;

    public TtReader() {
        readerState = ReaderGlobals.ReaderState.NONE;
    }
    
    @Override
    public void startTransparentSession() {
    }

    @Override
    public void endTransparentSession() {
    }

    @Override
    public byte[] turnRfOn() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] turnRfOff() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] transparentWrap(byte[] data2Send) {
        // A two-byte CRC16 of the payload is appended only in the layer-3 state, so 4 bytes in
        // give 6 bytes out. In the NONE or layer-4 state the same array is returned unchanged.
        if (readerState == ReaderGlobals.ReaderState.ACTIVATED_LAYER3) {
            byte[] crc = CRC16Helper.calculateCRC(data2Send, true);
            return ByteHelper.concat(data2Send, crc);
        } else {
            return data2Send;
        }
    }

    @Override
    public ReaderResponse transparentUnwrap(byte[] wrappedData) throws Exception {
        byte[] data = null;
        // Drop the trailing two bytes
        if (wrappedData.length > 1) {
            data = ByteHelper.subArray(wrappedData, 0, wrappedData.length - 2);
        }
        return new ReaderResponse(null, (byte) 0, (byte) 0, wrappedData[0], data, ByteHelper.hexStringToByteArray("9000"), null);
    }

    @Override
    public byte[] setProtocol(byte protocol) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] setSpeed(byte txSpeed, byte rxSpeed) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] activateLayer3() throws ReaderException {
        // No command reaches the reader. Only the state read by transparentWrap changes, and the
        // method returns null.
        readerState = ReaderGlobals.ReaderState.ACTIVATED_LAYER3;
        return null;
    }

    @Override
    public byte[] activateLayer4() throws ReaderException {
        // Moving to layer 4 leaves the layer-3 state, so later wraps send data without a CRC.
        readerState = ReaderGlobals.ReaderState.ACTIVATED_LAYER4;
        return null;
    }

    @Override
    public byte[] getSelectedPiccSerial() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public CardProperties.CardType getCurrentCardType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ReaderGlobals.ReaderState getReaderState() {
        return readerState;
    }

    @Override
    public byte[] getReaderId() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
