/*
 * Bridges the ReaderManager interface to a native reader library: session start and end, frame
 * wrapping and unwrapping, layer 3 and 4 activation, PICC serial, reader id and raw transmit each
 * forward to a matching native method. The only Java-side state is the activation layer reached.
 * It starts at NONE, is raised by the activation calls and is handed to the BER-TLV parser on
 * every unwrap, so activation should come before unwrapping for the parser to see the right layer.
 * Native methods link against a loaded library when called; without one they fail with
 * UnsatisfiedLinkError.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.jni;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.CardProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderException;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderGlobals;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.acs.BerTlvResponse;

public class ReaderManagerJni implements ReaderManager {

    /**
     * Only the two activation methods write this, and nothing here sets it back to NONE; as there
     * is one field, a later layer 4 activation overwrites the layer 3 state.
     */
    private ReaderGlobals.ReaderState readerState = ReaderGlobals.ReaderState.NONE;

    public ReaderManagerJni() {

    }

    @Override
    public void startTransparentSession() throws ReaderException, NfcReaderCommunicationException {
        nativeStartTransparentSession();
    }

    @Override
    public void endTransparentSession() throws ReaderException, NfcReaderCommunicationException {
        nativeEndTransparentSession();
    }

    @Override
    public byte[] turnRfOn() throws NfcReaderCommunicationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] turnRfOff() throws NfcReaderCommunicationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] transparentWrap(byte[] data2Send) {
        // Returns the native result directly; wrapping moves no Java-side state.
        return nativeTransparentWrap(data2Send);
    }

    @Override
    public ReaderResponse transparentUnwrap(byte[] wrappedData) throws Exception {
        // The raw native reply is parsed by BerTlvResponse together with the current layer, so an
        // unwrap before any activation hands it NONE; any parse exception propagates to the
        // caller.
        return new ReaderResponse(new BerTlvResponse(nativeTransparentUnwrap(wrappedData), readerState));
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
    public byte[] activateLayer3() throws ReaderException, NfcReaderCommunicationException {
        // The state changes only after the native call returns, so if that call throws, the state
        // is left as it was.
        byte[] result = nativeActivateLayer3();
        readerState = ReaderGlobals.ReaderState.ACTIVATED_LAYER3;
        return result;
    }

    @Override
    public byte[] activateLayer4() throws ReaderException, NfcReaderCommunicationException {
        // As in activateLayer3, the state moves to layer 4 only when the native activation returns.
        byte[] result = nativeActivateLayer4();
        readerState = ReaderGlobals.ReaderState.ACTIVATED_LAYER4;
        return result;
    }

    @Override
    public byte[] getSelectedPiccSerial() {
        return nativeGetSelectedPiccSerial();
    }

    @Override
    public CardProperties.CardType getCurrentCardType() throws ReaderException, NfcReaderCommunicationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ReaderGlobals.ReaderState getReaderState() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] getReaderId() throws NfcReaderCommunicationException {
        return nativeGetReaderId();
    }

    @Override
    public byte[] transmit(byte[] commandData) throws NfcReaderCommunicationException {
        // Sends the bytes as given and returns the native reply without checking any status word.
        return nativeTransmit(commandData);
    }

    /**
     * These native methods are public, so calling nativeActivateLayer3 or nativeActivateLayer4
     * directly skips the readerState update done by the wrappers above.
     */
    public native void nativeStartTransparentSession();

    public native void nativeEndTransparentSession();

    public native byte[] nativeTransparentWrap(byte[] data2Send);

    public native byte[] nativeTransparentUnwrap(byte[] wrappedData);

    public native byte[] nativeActivateLayer3();

    public native byte[] nativeActivateLayer4();

    public native byte[] nativeGetSelectedPiccSerial();

    public native byte[] nativeGetReaderId();

    public native byte[] nativeTransmit(byte[] commandData);
}
