/*
 * Sends the two SAM commands of a MIFARE Plus PICC authentication through one shared
 * SamManagerBase and returns the SAM's reply data. Each call builds its APDU bytes with
 * PiccCommands, wraps them in an ApduCommand and transmits it. The first step uses SM0C and the
 * second uses SM03. The class keeps no state between the calls, so matching a part 2 call to its
 * part 1 is left to the caller and the SAM.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.mfplus;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduCommand;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.PiccCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.authentication.Authentication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The MfPlusPiccAuthentication processes the incoming commands and handles the responses of SAMAV2/3 Mifare Plus
 * authentication commands.
 */
public class MfPlusPiccAuthentication {
    private final static Logger LOGGER = LoggerFactory.getLogger(Authentication.class);
    private final SamManagerBase samManager;

    /**
     * The manager is stored as given with no null check, so a null one fails only at the first
     * transmit.
     */
    public MfPlusPiccAuthentication(SamManagerBase sessionManager) {
        this.samManager = sessionManager;
    }

    /**
     * Each constant carries a byte read through getValue: SL1 is 0x00 and SL3 is 0x03.
     */
    public enum SecureLevel {
        SL1((byte) 0x00),
        SL3((byte) 0x03);

        private final byte value;

        SecureLevel(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    public byte[] authenticateMfPlus(byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge, byte[] diversificationInput, boolean authenticateFirst, SecureLevel secureLevel) throws SamException, NfcReaderCommunicationException {
        ApduCommand apduCommand = new ApduCommand(PiccCommands.authenticateMfPlusApduCommand(keyEntryNumber, keyEntryVersion, piccChallenge, diversificationInput, authenticateFirst, secureLevel));
        ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0C);
        return apduResponse.getData();
    }

    /**
     * Takes the card's answer and sends it with SM03, not the SM0C of the first step; the SAM's
     * reply data is returned as is.
     */
    public byte[] authenticateMfPlusPart2(byte[] piccResponse) throws SamException, NfcReaderCommunicationException {
        ApduCommand apduCommand = new ApduCommand(PiccCommands.authenticateMfPlusPart2ApduCommand(piccResponse));
        ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM03);
        return apduResponse.getData();
    }
}
