/*
 * Hands each APDU from the EV2 DESFire manager to a native method and returns the native reply
 * bytes as the exchange result.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.jni;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFireEv2;

public class PiccManagerDesFireEv2Jni extends PiccManagerDesFireEv2 {

    public PiccManagerDesFireEv2Jni(boolean cryptoEnabled, boolean cmacEnabled) {
        super(cryptoEnabled, cmacEnabled);
    }

    @Override
    public byte[] sendAndReceive(final byte[] apduCommand) throws NfcReaderCommunicationException {
        return nativeSendAndReceive(apduCommand);
    }


    /**
     * Resolved in a native library, which must be loaded before the first call or the JVM throws
     * UnsatisfiedLinkError.
     */
    public native byte[] nativeSendAndReceive(byte[] apduCommand);

}
