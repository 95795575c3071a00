/*
 * Runs the card-side authentication exchanges for a PiccManagerMfPlus. Each method builds its
 * command with AuthenticationCommands and sends it through transmitMfPlus, which throws
 * MfPlusException unless the reply starts with 0x90. It then returns the reply with that leading
 * status byte removed. firstAuthenticationPart2 sends the challenge step that follows
 * firstAuthentication.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.mfpluscommands.AuthenticationCommands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Authentication {
    private static final Logger LOGGER = LoggerFactory.getLogger(Authentication.class);

    private PiccManagerMfPlus piccManager;

    public Authentication(PiccManagerMfPlus piccManager) {
        this.piccManager = piccManager;
    }

    /**
     * Only builds the UID command bytes; sending them is left to the caller, as
     * PiccManagerMfPlusS.getCurrentCardUid does.
     */
    public byte[] getCurrentCardUidCommand() {
        return AuthenticationCommands.getCurrentCardUid();
    }

    public byte[] firstAuthentication(byte[] keyAddress, byte[] PCDcap2) throws MfPlusException, NfcReaderCommunicationException {
        // The command is built here only for the log text; the next line builds it again for
        // sending.
        LOGGER.debug("first auth command: " + ByteHelper.byteArrayToHexString(AuthenticationCommands.firstAuthenticationCommand(keyAddress, PCDcap2)));
        byte[] response = piccManager.transmitMfPlus(AuthenticationCommands.firstAuthenticationCommand(keyAddress, PCDcap2));
        LOGGER.debug("first auth response: " + ByteHelper.byteArrayToHexString(response));
        // subArray's third argument is a length, so this keeps every byte after the status byte; a
        // 17-byte reply yields 16 bytes.
        return ByteHelper.subArray(response, 1, response.length - 1);
    }

    public byte[] firstAuthenticationPart2(byte[] challenge) throws MfPlusException, NfcReaderCommunicationException {
        byte[] response = piccManager.transmitMfPlus(AuthenticationCommands.firstAuthenticationPart2(challenge));
        return ByteHelper.subArray(response, 1, response.length - 1);
    }

    public byte[] followingAuthentication(byte[] key) throws MfPlusException, NfcReaderCommunicationException {
        byte[] response = piccManager.transmitMfPlus(AuthenticationCommands.followingAuthenticationCommand(key));
        return ByteHelper.subArray(response, 1, response.length - 1);
    }
}
