/*
 * Sends SAM combined read and combined write commands for MIFARE Plus through a shared SamManager
 * and returns the reply data. Each method builds its APDU with PiccCommands and then picks the
 * secure messaging setting from the type it was given. The same enum value therefore drives both
 * the command bytes and how the exchange is transmitted. No state is kept between calls.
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
 * The MfPlusPiccDataManager processes the incoming commands and handles the responses of SAMAV2/3 Mifare Plus Data
 * Manager commands.
 */
public class MfPlusPiccDataManager {
    private final static Logger LOGGER = LoggerFactory.getLogger(DesFirePiccKeyManager.class);
    private final SamManager samManager;

    public MfPlusPiccDataManager(SamManager sessionManager) {
        this.samManager = sessionManager;
    }

    /**
     * COMMAND, RESPONSE and BOTH carry the bytes 0x00, 0x01 and 0x02, and combinedRead maps each
     * one to its own transmit setting.
     */
    public enum CombinedReadType {
        COMMAND((byte) 0x00),
        RESPONSE((byte) 0x01),
        BOTH((byte) 0x02);

        private final byte value;

        CombinedReadType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Only COMMAND (0x00) and RESPONSE (0x01) exist here, whereas CombinedReadType also has BOTH.
     */
    public enum CombinedWriteType {
        COMMAND((byte) 0x00),
        RESPONSE((byte) 0x01);

        private final byte value;

        CombinedWriteType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    public byte[] combinedRead(CombinedReadType combinedReadType, boolean lastFrameEnabled, byte[] data) throws SamException, NfcReaderCommunicationException {

        ApduCommand apduCommand = new ApduCommand(PiccCommands.combinedReadCommand(combinedReadType, lastFrameEnabled, data));

        // COMMAND maps to SM0C, RESPONSE to SM03 and BOTH to SM0F. A null type throws
        // NullPointerException at the switch, unless building the command has already failed.
        SamManagerBase.HostSecureMessagingProperties properties;
        switch (combinedReadType) {
            case COMMAND:
                properties = SamManagerBase.HostSecureMessagingProperties.SM0C;
                break;
            case RESPONSE:
                properties = SamManagerBase.HostSecureMessagingProperties.SM03;
                break;
            case BOTH:
                properties = SamManagerBase.HostSecureMessagingProperties.SM0F;
                break;
            // No current constant reaches this branch; it falls back to the BOTH setting so that
            // properties is assigned on every path.
            default:
                properties = SamManagerBase.HostSecureMessagingProperties.SM0F;
        }

        ApduResponse apduResponse = samManager.transmit(apduCommand, properties);
        return apduResponse.getData();
    }

    public byte[] combinedWrite(CombinedWriteType combinedWriteType, boolean skipPlainDataInResponseEnabled, byte[] data) throws SamException, NfcReaderCommunicationException {

        ApduCommand apduCommand = new ApduCommand(PiccCommands.combinedWriteCommand(combinedWriteType, skipPlainDataInResponseEnabled, data));

        SamManagerBase.HostSecureMessagingProperties properties;
        // COMMAND maps to SM0C and RESPONSE to SM02, and the default branch also uses SM02.
        switch (combinedWriteType) {
            case COMMAND:
                properties = SamManagerBase.HostSecureMessagingProperties.SM0C;
                break;
            case RESPONSE:
                properties = SamManagerBase.HostSecureMessagingProperties.SM02;
                break;
            default:
                properties = SamManagerBase.HostSecureMessagingProperties.SM02;
        }

        ApduResponse apduResponse = samManager.transmit(apduCommand, properties);
        // Both branches give the value of getData(), so a null data field reaches the caller as
        // null.
        if (apduResponse.getData() != null) return apduResponse.getData();
        else return null;
    }
}
