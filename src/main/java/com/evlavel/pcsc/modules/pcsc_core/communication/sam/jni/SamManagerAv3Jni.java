/*
 * Routes each APDU for an AV3 SAM through a JNI native method, returning its response bytes as is;
 * the crypto and CMAC flags only go to the superclass constructor.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.jni;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerAv3;

public class SamManagerAv3Jni extends SamManagerAv3 {
    public SamManagerAv3Jni(boolean cryptoEnabled, boolean cmacEnabled) {
        super(cryptoEnabled, cmacEnabled);
    }

    @Override
    public byte[] sendAndReceive(byte[] apduCommand) throws NfcReaderCommunicationException {
        return nativeSendAndReceive(apduCommand);
    }

    /**
     * Being native, its body comes from a library bound through JNI, and calling it before that
     * library is loaded raises UnsatisfiedLinkError.
     */
    public native byte[] nativeSendAndReceive(byte[] apduCommand);
}
