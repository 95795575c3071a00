/*
 * Changes a key on a MIFARE Plus card in two SAM exchanges sent through a shared SamManager. Part
 * 1 builds the change-key command from the card key number, the SAM key entry and version, and the
 * diversification input, then transmits it with SM0C. Part 2 passes the responseChallenge with
 * SM02. Neither call keeps state, so matching part 2 to its part 1 is left to the caller.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.mfplus;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduCommand;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.PiccCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.DesFirePiccKeyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The MfPlusPiccKeyManager processes the incoming commands and handles the responses of SAMAV2/3 Mifare Plus Key
 * Manager commands.
 */
public class MfPlusPiccKeyManager {
    private final static Logger LOGGER = LoggerFactory.getLogger(DesFirePiccKeyManager.class);
    private final SamManager samManager;

    public MfPlusPiccKeyManager(SamManager sessionManager) {
        this.samManager = sessionManager;
    }

    /**
     * keyNumberOnPicc is a byte array, while the SAM key number and version are single bytes; this
     * method passes all of them to PiccCommands as given.
     */
    public byte[] changePiccKeyPart1(byte[] keyNumberOnPicc, byte keyNumberOnSam, byte keyVersionOnSam, byte[] diversification, boolean macOnResponseEnabled) throws SamException, NfcReaderCommunicationException {

        ApduCommand apduCommand = new ApduCommand(PiccCommands.changeMfPlusKeyCommandPart1(keyNumberOnPicc, keyNumberOnSam, keyVersionOnSam, diversification, macOnResponseEnabled));
        ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0C);
        return apduResponse.getData();
    }

    /**
     * This step is sent with SM02, not the SM0C of part 1, and the SAM's reply data is returned as
     * is.
     */
    public byte[] changePiccKeyPart2(byte[] responseChallenge) throws SamException, NfcReaderCommunicationException {

        ApduCommand apduCommand = new ApduCommand(PiccCommands.changeMfPlusKeyCommandPart2(responseChallenge));
        ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM02);
        return apduResponse.getData();
    }
}
