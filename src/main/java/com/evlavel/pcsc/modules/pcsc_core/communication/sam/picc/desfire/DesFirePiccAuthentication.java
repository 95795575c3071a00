package com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduCommand;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.PiccCommands;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

/**
 * Sends the DESFire PICC authentication steps to the SAM through the SamManager and returns the
 * data part of each SAM response.
 */
public class DesFirePiccAuthentication {

    private static Logger LOGGER;

    private final SamManager samManager;

    /**
     * Constructor
     *
     * @param sessionManager Session manager to send authentication on PICC to
     */
    public DesFirePiccAuthentication(SamManager sessionManager) {
        this.samManager = sessionManager;
    }

    /**
     * Authenticates the PICC at a specified key number
     *
     * @param samAv3Support                 Flag device is SAM AV3 capable.
     * @param ev2Enabled                    Flag device is EV2 capable
     * @return PICC returned Challenge
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public byte[] authenticatePicc(boolean samAv3Support, boolean ev2Enabled, byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge, byte[] diversificationInput, boolean authenticateFirst) throws SamException, NfcReaderCommunicationException {
        final ApduCommand apduCommand;
        // The EV2 builder also takes samAv3Support and authenticateFirst. The EV1 path ignores
        // both flags.
        if (ev2Enabled) {
            // The logged bytes come from a separate builder call. Any argument change must be made
            // in both calls, or the log will no longer show what is sent.
            byte[] authenticateCommand = PiccCommands.authenticateDesFireEv2Command(samAv3Support, ev2Enabled, keyEntryNumber, keyEntryVersion, piccChallenge, diversificationInput, authenticateFirst);
            Logger.debug("Picc authenticate: " + ByteHelper.byteArrayToHexString(authenticateCommand));
            // ev2
            apduCommand = new ApduCommand(PiccCommands.authenticateDesFireEv2Command(samAv3Support, ev2Enabled, keyEntryNumber, keyEntryVersion, piccChallenge, diversificationInput, authenticateFirst));
        } else {
            // ev1
            byte[] authenticateCommand = PiccCommands.authenticateDesFireEv1Command(keyEntryNumber, keyEntryVersion, piccChallenge, diversificationInput);
            Logger.debug("Picc authenticate: " + ByteHelper.byteArrayToHexString(authenticateCommand));
            apduCommand = new ApduCommand(PiccCommands.authenticateDesFireEv1Command(keyEntryNumber, keyEntryVersion, piccChallenge, diversificationInput));
        }
        // The first authentication step goes out with SM0C, and part 2 uses SM02.
        final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0C);
        return apduResponse.getData();
    }

    /**
     * In case of AES Authentication, the PICC sends a challenge to the SAM that needs to be verified by the SAM and responded.
     *
     * @param ev2Enabled         Flag device is EV2 capable
     * @param keyEntryResponse2  Response from the PICC to the first part command.
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public byte[] authenticatePiccPart2(boolean ev2Enabled, byte[] keyEntryResponse2) throws SamException, NfcReaderCommunicationException {
        // Pass the same ev2Enabled value as in authenticatePicc, because it picks the EV1 or EV2
        // part-2 builder to match the first step.
        final ApduCommand apduCommand;
        if (ev2Enabled) {
            apduCommand = new ApduCommand(PiccCommands.authenticateDesFireEv2Part2Command(keyEntryResponse2));
        } else {
            apduCommand = new ApduCommand(PiccCommands.authenticateDesFireEv1Part2Command(keyEntryResponse2));
        }
        final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM02);
        return apduResponse.getData();
    }

    /**
     * The builder gets null here, so no data is supplied for part 1. The command is sent with
     * SM08.
     */
    public byte[] commitReaderIdPart1() throws SamException, NfcReaderCommunicationException {
        final ApduCommand apduCommand = new ApduCommand(PiccCommands.commitReaderIdPart1Command(null));
        final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM08);
        return apduResponse.getData();
    }

    /**
     * The caller's bytes go to the builder unchanged, and the command is sent with SM03.
     */
    public byte[] commitReaderIdPart2(byte[] readerIdPart2) throws SamException, NfcReaderCommunicationException {
        final ApduCommand apduCommand = new ApduCommand(PiccCommands.commitReaderIdPart2Command(readerIdPart2));
        final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM03);
        return apduResponse.getData();
    }

}
