/*
 * Contract that a reader implementation fulfils. It covers transparent session start and end, RF
 * field control, wrapping outgoing data and unwrapping replies into ReaderResponse, protocol and
 * speed settings, layer 3 and layer 4 activation, card serial and type queries, and raw
 * transmission.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;

/**
 * NFC Reader Manager.
 *
 */
public interface ReaderManager {

    public void startTransparentSession() throws ReaderException, NfcReaderCommunicationException;

    public void endTransparentSession() throws ReaderException, NfcReaderCommunicationException;

    public byte[] turnRfOn() throws NfcReaderCommunicationException;

    public byte[] turnRfOff() throws NfcReaderCommunicationException;

    public byte[] transparentWrap(byte[] data);

    /**
     * Parses raw reader bytes into a ReaderResponse. It declares a general Exception, so callers
     * must handle any failure type.
     */
    public ReaderResponse transparentUnwrap(byte[] data) throws Exception;

    byte[] setProtocol(byte protocol);

    byte[] setSpeed(byte dataSpeed, byte baudRateSource) ;

    byte[] activateLayer3() throws ReaderException, NfcReaderCommunicationException;

    byte[] activateLayer4() throws ReaderException, NfcReaderCommunicationException;

    byte[] getSelectedPiccSerial();

    CardProperties.CardType getCurrentCardType() throws ReaderException, NfcReaderCommunicationException;

    /**
     * Returns ACTIVATED_LAYER3, ACTIVATED_LAYER4 or NONE.
     */
    ReaderGlobals.ReaderState getReaderState();

    byte[] getReaderId() throws NfcReaderCommunicationException;

    byte[] transmit(byte[] command) throws NfcReaderCommunicationException;

}
