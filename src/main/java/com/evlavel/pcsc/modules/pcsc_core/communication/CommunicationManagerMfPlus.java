/*
 * Coordinates MfPlus card operations in which the SAM manager does the cryptography and the PICC
 * manager talks to the card. Each method alternates between the two, feeding one side's output
 * into the other. Authentication runs PICC part 1, SAM part 1, PICC part 2 and then SAM part 2.
 * Reads and writes let the SAM process the plain command, send its output through the PICC
 * manager, and pass the card's reply back to the SAM. Every public method starts with
 * checkManagers, so a missing manager fails before any card traffic.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.MfPlusException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.PiccManagerMfPlus;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.PiccManagerMfPlusS;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.acs.BerTlvResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.mfplus.MfPlusPiccAuthentication;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.mfplus.MfPlusPiccDataManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommunicationManagerMfPlus {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommunicationManagerMfPlus.class);

    private final SamManager samManager;
    private final PiccManagerMfPlus piccManagerMfPlus;

    public CommunicationManagerMfPlus(SamManager samManager, PiccManagerMfPlus piccManagerMfPlus) {
        this.samManager = samManager;
        this.piccManagerMfPlus = piccManagerMfPlus;
    }

    /**
     * The PICC manager is checked first, so when both managers are null an MfPlusException is
     * thrown rather than a SamException.
     */
    private void checkManagers() throws MfPlusException, SamException {
        if (piccManagerMfPlus == null) {
            throw new MfPlusException("PICC manager is not defined!");
        } else if (samManager == null) {
            throw new SamException("SAM manager is not defined!");
        }
    }

    /**
     * The card's first reply goes to the SAM together with the key entry, diversification input,
     * first-authentication flag and security level. The SAM's answer is sent back to the card, and
     * the card's second reply goes to SAM part 2. The output of SAM part 2 is returned to the
     * caller.
     */
    public byte[] authenticatePiccAes(
            byte[] keyNumberOnPicc,
            byte keyNumberOnSam,
            byte keyVersionOnSam,
            MfPlusPiccAuthentication.SecureLevel sl,
            boolean authenticateFirstEnabled,
            byte[] diversificationInput) throws MfPlusException, SamException, NfcReaderCommunicationException, Exception {

        checkManagers();

        ReaderResponse readerResponse = piccManagerMfPlus.authenticatePiccAesPart1(keyNumberOnPicc, null);
        byte[] samResponse = samManager.authenticateMfPlusPiccPart1(keyNumberOnSam, keyVersionOnSam, readerResponse.getResponseData(), diversificationInput, authenticateFirstEnabled, sl);
        readerResponse = piccManagerMfPlus.authenticatePiccAesPart2(samResponse);
        samResponse = samManager.authenticateMfPlusPiccPart2(readerResponse.getResponseData());

        return samResponse;
    }

    /**
     * The SAM receives the plain read command with type COMMAND, and its output is what the PICC
     * manager sends. The card's reply is then given to the SAM with type RESPONSE as the native
     * status byte followed by the response data. lastFrame is forwarded to both SAM calls and to
     * the card.
     */
    public byte[] read(byte[] sectorNumber, byte dataLengthInBlocks, PiccManagerMfPlusS.MacReadSetting type, boolean encryptionEnabled, boolean lastFrame) throws MfPlusException, SamException, NfcReaderCommunicationException, Exception {
        checkManagers();

        byte[] piccReadCommand = piccManagerMfPlus.getReadCommand(type, encryptionEnabled, sectorNumber, dataLengthInBlocks);
        byte[] samResponse = samManager.combinedRead(MfPlusPiccDataManager.CombinedReadType.COMMAND, lastFrame, piccReadCommand);
        ReaderResponse readerResponse = piccManagerMfPlus.read(sectorNumber, dataLengthInBlocks, type, encryptionEnabled, lastFrame, samResponse);
        samResponse = samManager.combinedRead(MfPlusPiccDataManager.CombinedReadType.RESPONSE, lastFrame, ByteHelper.concat(new byte[]{readerResponse.getNativeResponse()}, readerResponse.getResponseData()));

        // When the SAM yields null, the raw response data is returned with its last 8 bytes cut
        // off; for example, 24 bytes of response data give 16 bytes.
        if (samResponse != null) {
            return samResponse;
        } else {
            return ByteHelper.subArray(readerResponse.getResponseData(), 0, readerResponse.getResponseData().length-8);
        }
    }

    /**
     * Follows the same three steps as read but returns nothing. For the RESPONSE step the SAM gets
     * only the single native status byte, and its result is dropped.
     * skipPlainDataInResponseEnabled affects only the COMMAND step; the RESPONSE step always
     * passes false.
     */
    public void write(byte[] sectorNumber, byte[] data, boolean macOnResponse, boolean encryptionEnabled, boolean skipPlainDataInResponseEnabled) throws MfPlusException, SamException, NfcReaderCommunicationException, Exception {
        checkManagers();

        byte[] piccWriteCommand = piccManagerMfPlus.getWriteCommand(macOnResponse, encryptionEnabled, sectorNumber, data);
        byte[] samResponse = samManager.combinedWrite(MfPlusPiccDataManager.CombinedWriteType.COMMAND, skipPlainDataInResponseEnabled, piccWriteCommand);
        ReaderResponse readerResponse = piccManagerMfPlus.write(sectorNumber, data, encryptionEnabled, macOnResponse, samResponse);
        samResponse = samManager.combinedWrite(MfPlusPiccDataManager.CombinedWriteType.RESPONSE, false, new byte[]{readerResponse.getNativeResponse()});
    }

    /**
     * The SAM builds the complete change-key command, which the reader manager's transparentWrap
     * wraps and the PICC manager sends unchanged. The raw reply is parsed as a BerTlvResponse
     * using the reader's current state, and its response data goes to SAM part 2, whose result is
     * not used.
     */
    public void changeKey(byte[] keyNumberOnPicc, byte keyNumberOnSam, byte keyVersionOnSam, byte[] diversification, boolean macOnResponseEnabled) throws MfPlusException, SamException, NfcReaderCommunicationException, Exception {
        checkManagers();

        byte[] samResponse = samManager.changeMfPlusPiccKeyPart1(keyNumberOnPicc, keyNumberOnSam, keyVersionOnSam, diversification, macOnResponseEnabled);
        byte[] piccResponse = piccManagerMfPlus.transmit(piccManagerMfPlus.getReaderManager().transparentWrap(samResponse));
        ReaderResponse readerResponse = new ReaderResponse(new BerTlvResponse(piccResponse, piccManagerMfPlus.getReaderManager().getReaderState()));
        samResponse = samManager.changeMfPlusPiccKeyPart2(readerResponse.getResponseData());
    }

    /**
     * The switch is done purely by authenticating against the fixed two-byte PICC key number
     * below, in security level 1 with the first-authentication flag set, using the given SAM key
     * entry. checkManagers runs here and again inside authenticatePiccAes.
     */
    public void activateSl3(byte keyEntryNumberOnSam, byte keyEntryVersionOnSam, byte[] diversificationInput) throws MfPlusException, SamException, NfcReaderCommunicationException, Exception {
        checkManagers();

        byte[] sl3SwitchKeyNumber = new byte[]{(byte) 0x03, (byte) 0x90};
        authenticatePiccAes(
                sl3SwitchKeyNumber,
                keyEntryNumberOnSam,
                keyEntryVersionOnSam,
                MfPlusPiccAuthentication.SecureLevel.SL1,
                true,
                diversificationInput);
    }
}
