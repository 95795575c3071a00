/*
 * Sends authentication commands to the card through the PiccManagerDesFire given at construction
 * and returns each ApduResponse unchanged. Command bytes come from AuthenticationCommands, and
 * every method except getCurrentCardUid wraps them with CommandHelper.isoWrap before transmitting.
 * No method checks the status or processes the returned cryptogram. The caller therefore drives a
 * multi-step exchange, for example calling authenticateEv2First and then handing encrypted bytes
 * to authenticateEv2Following.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.authentication;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFire;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.AuthenticationCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.CommandHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

public class Authentication {
    private static Logger LOGGER;

    // PiccManager
    private PiccManagerDesFire piccManager;

    public enum AuthMode {
        NATIVE,
        ISO,
        EV1,
        EV2,
        NONE
    }

    public Authentication(PiccManagerDesFire piccManager) {
        this.piccManager = piccManager;


    }



    public ApduResponse getCurrentCardUid() throws DesFireException, NfcReaderCommunicationException {
        ApduResponse response = piccManager.transmit(AuthenticationCommands.getCurrentCardUidCommand());



        return response;
    }

    public ApduResponse authenticateNative(KeyManagerProperties.KeyNumber keyNo) throws DesFireException, NfcReaderCommunicationException {
        // Only the key number's byte value is passed to the native first command, while the EV1
        // and EV2 builders receive the KeyNumber itself.
        ApduResponse response = piccManager.transmit(CommandHelper.isoWrap(AuthenticationCommands.authenticateNativeFirstCommand(keyNo.getValue())));


        return response;
    }

    public void authenticateAes(KeyManagerProperties.KeyNumber keyNo) throws DesFireException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ApduResponse authenticateEv2First(KeyManagerProperties.KeyNumber keyNo, byte[] PCDcapabilities2ByteArray) throws DesFireException, NfcReaderCommunicationException {
        // The capability bytes go into the command together with the key number, and the card's
        // reply is returned whatever its status.
        ApduResponse response = piccManager.transmit(CommandHelper.isoWrap(AuthenticationCommands.authenticateEv2FirstCommand(keyNo,
                PCDcapabilities2ByteArray)));


        return response;
    }

    public ApduResponse authenticateEv1First(KeyManagerProperties.KeyNumber keyNo) throws DesFireException, NfcReaderCommunicationException {
        ApduResponse response = piccManager.transmit(CommandHelper.isoWrap(AuthenticationCommands.authenticateEv1FirstCommand(keyNo)));


        return response;
    }

    public ApduResponse authenticateEv2Following(byte[] encRndB) throws DesFireException, NfcReaderCommunicationException {
        // Sends the part-two command that AuthenticationCommands builds for the first EV2
        // authentication, carrying encRndB exactly as the caller prepared it.
        ApduResponse response = piccManager.transmit(CommandHelper.isoWrap(AuthenticationCommands.authenticateEv2FirstPart2Command(encRndB)));


        return response;
    }

    public ApduResponse authenticateEv2NonFirst(KeyManagerProperties.KeyNumber keyNo) throws DesFireException, NfcReaderCommunicationException {
        // Uses a separate non-first command that takes only the key number, without the capability
        // bytes that authenticateEv2First sends.
        ApduResponse response = piccManager.transmit(CommandHelper.isoWrap(AuthenticationCommands.authenticateEv2NonFirstCommand(keyNo)));


        return response;
    }
}
