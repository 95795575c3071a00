/*
 * Runs a generic session over a PiccManagerMfPlus: initializeSession must be called first,
 * transmitMfPlusCommand refuses to send until it has, and closeSession ends the session and clears
 * the flag so a new initialisation is needed before sending again.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.omnikey;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.MfPlusException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.PiccManagerMfPlus;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.omnikey.apdu.GenericSessionCommands;

import javax.smartcardio.CommandAPDU;

public class GenericSession {

    private PiccManagerMfPlus piccManager;
    /**
     * Set only after the open command's transmit returns and cleared only after the close
     * command's; a transmit that throws leaves it unchanged.
     */
    private boolean isInitialised;

    public GenericSession(PiccManagerMfPlus piccManager) {
        this.piccManager = piccManager;
        this.isInitialised = false;
    }

    public void initializeSession() throws MfPlusException, NfcReaderCommunicationException {
        byte[] cmd = GenericSessionCommands.initSessionCommand();
        // CommandAPDU parses the bytes as an APDU and rejects a malformed one with
        // IllegalArgumentException before anything is sent.
        CommandAPDU apdu = new CommandAPDU(GenericSessionCommands.initSessionCommand());
        piccManager.transmit(apdu.getBytes());
        isInitialised = true;
    }

    public void transmitMfPlusCommand(byte[] command) throws MfPlusException, NfcReaderCommunicationException {
        if (!isInitialised) {
            throw new MfPlusException("Generic session not initialised.");
        }
        GenericSessionCommands.genericCommand(command);
        piccManager.transmit(GenericSessionCommands.genericCommand(command));
    }

    public void closeSession() throws MfPlusException, NfcReaderCommunicationException {
        piccManager.transmit(GenericSessionCommands.closeSession());
        isInitialised = false;
    }
}
