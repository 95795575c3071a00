/*
 * Wraps ISO 7816 card operations. Each public method asks the PICC manager to build a command and
 * then hands those bytes back to the same manager to transmit. No state is kept between calls
 * beyond the injected managers.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication;

import com.evlavel.pcsc.modules.pcsc_core.communication.picc.iso7816.Iso7816Exception;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.iso7816.PiccManagerIso7816;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.iso7816.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

public class CommunicationManagerIso7816 {

    private final SamManager samManager;
    private final PiccManagerIso7816 piccManagerIso7816;
    private static Logger LOGGER;

    public CommunicationManagerIso7816(SamManager samManager, PiccManagerIso7816 piccManagerIso7816) {
        this.samManager = samManager;
        this.piccManagerIso7816 = piccManagerIso7816;
    }

    /**
     * The card's reply is not inspected here, so any failure has to reach the caller as an
     * exception from transmit.
     */
    public void selectApplication(byte[] appId) throws Iso7816Exception, NfcReaderCommunicationException {
        byte[] selectAppCommand = piccManagerIso7816.getIsoSelectAppCommand(appId);
        piccManagerIso7816.transmit(selectAppCommand);
    }

    public byte[] getIso7816Data(byte fileId, byte offset) throws Iso7816Exception, NfcReaderCommunicationException {
        byte[] cmd = piccManagerIso7816.getIsoReadCommand(fileId, offset);
        ApduResponse response = piccManagerIso7816.transmit(cmd);
        // Only getData() of the response is returned, so the caller never sees the rest of the
        // ApduResponse.
        return response.getData();
    }
}
