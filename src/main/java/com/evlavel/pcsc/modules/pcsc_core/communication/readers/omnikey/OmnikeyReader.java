package com.evlavel.pcsc.modules.pcsc_core.communication.readers.omnikey;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.CommandHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.CardProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderException;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderGlobals;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.omnikey.apdu.ReaderConfigurationCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.omnikey.apdu.TransparentSessionCommands;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

import java.util.Arrays;

/**
 * Drives an Omnikey reader through its transparent session; concrete subclasses supply transmit.
 * readerState records the ISO 14443 layer reached, which decides how frames are wrapped and how
 * replies are split.
 */
public abstract class OmnikeyReader implements ReaderManager {

    private static Logger LOGGER;

    private CardProperties card;
    /**
     * Prepended to each frame sent outside layer 3, alternating between 2 and 3 on every wrap.
     * Layer 4 activation resets it to 2.
     */
    private byte pcbByte = 2;
    private byte[] piccSerial;

    private ReaderGlobals.ReaderState readerState;

    /**
     * Reader specification
     */
    public enum OmnikeyModel {
        OMNIKEY_5022(OmnikeyCommunicationType.CONTACTLESS, "5022"),
        OMNIKEY_5422(OmnikeyCommunicationType.BOTH, "5422");

        private OmnikeyCommunicationType omnikeyCommunicationType;
        private String modelNumber;

        OmnikeyModel(OmnikeyCommunicationType omnikeyCommunicationType, String model) {
            this.omnikeyCommunicationType = omnikeyCommunicationType;
            this.modelNumber = model;
        }

        public OmnikeyCommunicationType getOmnikeyCommunicationType() {
            return omnikeyCommunicationType;
        }

        public String getModelNumber() {
            return modelNumber;
        }
    }

    private enum OmnikeyCommunicationType {
        CONTACT,
        CONTACTLESS,
        BOTH;
    }

    public enum ReaderProtocol {
        ISOIEC_15693((byte) 0x01),
        ISOIEC_14443_TYPE_A((byte) 0x02),
        ISOIEC_14443_TYPE_B((byte) 0x03),
        ICLASS_15693((byte) 0x04),
        FELICA((byte) 0x06);

        private final byte value;

        ReaderProtocol(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Returns null for bytes with no entry, for example 0x05, and setProtocol passes that null
         * on.
         */
        public static ReaderProtocol getEnum(byte value) {
            for (ReaderProtocol readerProtocol : ReaderProtocol.values()) {
                if (readerProtocol.value == value) {
                    return readerProtocol;
                }
            }
            return null;
        }
    }

    public OmnikeyReader() {
        this.card = new CardProperties();
        this.readerState = ReaderGlobals.ReaderState.NONE;
    }


    /**
     * Starts the transparent session.
     *
     * @throws ReaderException if the reader does not answer 9000
     * @throws NfcReaderCommunicationException
     */
    @Override
    public void startTransparentSession() throws ReaderException, NfcReaderCommunicationException {
        byte[] response = transmit(TransparentSessionCommands.startTransparentSessionCommand());
        Logger.debug("start transparent session: " + ByteHelper.byteArrayToHexString(response));

        if (!java.util.Arrays.equals(ByteHelper.subArray(response, response.length - 2, 2), new byte[]{(byte) 0x90, (byte) 0x00})) {
            throw new ReaderException("Start transparent session failed: " + ByteHelper.byteArrayToHexString(response));
        }
    }

    /**
     * End of the transparent session.
     *
     * @throws ReaderException if the reader does not answer 9000
     * @throws NfcReaderCommunicationException
     */
    @Override
    public void endTransparentSession() throws ReaderException, NfcReaderCommunicationException {
        byte[] response = this.transmit(TransparentSessionCommands.endTransparentSessionCommand());
        Logger.debug("end transparent session: " + ByteHelper.byteArrayToHexString(response));

        if (!java.util.Arrays.equals(ByteHelper.subArray(response, response.length - 2, 2), new byte[]{(byte) 0x90, (byte) 0x00})) {
            throw new ReaderException("End transparent session failed: " + ByteHelper.byteArrayToHexString(response));
        }
    }

    /**
     * Controls exchange of information between the external application and the reader’s RF controller.
     * The subcommand turns ON RF.
     *
     * @return the command that turns RF on
     */
    @Override
    public byte[] turnRfOn() {
        return TransparentSessionCommands.turnRfOnCommand();
    }

    /**
     * Controls exchange of information between the external application and the reader’s RF controller.
     * The subcommand turns OFF RF.
     *
     * @return the command that turns RF off
     */
    @Override
    public byte[] turnRfOff() {
        // The state resets as soon as the command is built, before anything is sent.
        // activateLayer3 depends on this when it starts with turnRfOff.
        readerState = ReaderGlobals.ReaderState.NONE;
        return TransparentSessionCommands.turnRfOffCommand();
    }

    /**
     * Transport any protocol messages to contactless devices in transparent mode.
     * This subcommand of the Transparent Session API permits byte-level communication between the host
     * and the contactless card. Outside of layer 3 the current PCB byte is prepended and then toggled.
     *
     * @param data2send the data for the card
     * @return the wrapped command
     */
    @Override
    public byte[] transparentWrap(byte[] data2send) {
        byte[] cmd;

        if (readerState == ReaderGlobals.ReaderState.ACTIVATED_LAYER3) {
            cmd = TransparentSessionCommands.transceiveTransparentCommand(data2send);
        } else {
            cmd = TransparentSessionCommands.transceiveTransparentCommand(ByteHelper.concat(new byte[]{pcbByte}, data2send));
            // Toggles once per wrap, so each wrapped frame must be sent exactly once, or the block
            // byte falls out of step with the card.
            togglePcbByte();
        }

        return cmd;
    }

    @Override
    public ReaderResponse transparentUnwrap(byte[] wrappedData) throws Exception {
        // A 4-byte reply holds only the RF status and status word. It is handled the same in every
        // state, even with no layer activated.
        if (wrappedData.length == 4) {
            byte[] rfControllerStatus = ByteHelper.subArray(wrappedData, 0, 2);
            byte[] apduResponse = ByteHelper.subArray(wrappedData, (wrappedData.length - 2), 2);
            return new ReaderResponse(rfControllerStatus, (byte) 0, (byte) 0, (byte) 0, null, apduResponse, null);
        }

        switch (readerState) {
            case ACTIVATED_LAYER3: {
                byte[] rfControllerStatus = ByteHelper.subArray(wrappedData, 0, 2);
                byte nativeResponse = 10;
                byte[] responseData = null;

                // A 5-byte reply carries a single native response byte at offset 2 instead of card
                // data.
                if (wrappedData.length == 5) {
                    nativeResponse = wrappedData[2];
                } else {
                    // Data starts after the two RF status bytes and ends four bytes before the
                    // end, so the two bytes before the status word are dropped. A 12-byte reply
                    // gives 6 data bytes at offsets 2 to 7.
                    responseData = ByteHelper.subArray(wrappedData, 2, wrappedData.length - 6);
                }

                byte[] apduResponse = ByteHelper.subArray(wrappedData, (wrappedData.length - 2), 2);
                return new ReaderResponse(rfControllerStatus, (byte) 0, (byte) 0, nativeResponse, responseData, apduResponse, null);
            }
            case ACTIVATED_LAYER4: {
                byte[] rfControllerStatus = ByteHelper.subArray(wrappedData, 0, 2);
                byte pcb = wrappedData[2];
                byte cid = wrappedData[3];
                byte nativeResponse = wrappedData[3];
                // Layout is RF status (2), PCB, CID, data, status word (2). A 12-byte reply gives
                // 6 data bytes at offsets 4 to 9.
                byte[] responseData = ByteHelper.subArray(wrappedData, 4, wrappedData.length - 6);
                byte[] apduResponse = ByteHelper.subArray(wrappedData, (wrappedData.length - 2), 2);
                return new ReaderResponse(rfControllerStatus, pcb, cid, nativeResponse, responseData, apduResponse, null);
            }
            default:
                throw new ReaderException("Reader not activated in any ISO14443-A protocol layer.");
        }
    }

    /**
     * The external application sets the card protocol e.g., MIFARE
     *
     * @param protocol value of a ReaderProtocol
     * @return the set protocol command
     */
    @Override
    public byte[] setProtocol(byte protocol) {
        return TransparentSessionCommands.setProtocolCommand(ReaderProtocol.getEnum(protocol));

    }

    /**
     * The external application sets the communication speed between the RF controller and the card (if supported).
     *
     * @param txSpeed the transmission speed
     * @param rxSpeed the reception speed
     * @return the set speed command
     */
    @Override
    public byte[] setSpeed(byte txSpeed, byte rxSpeed) {
        return TransparentSessionCommands.setSpeed(txSpeed, rxSpeed);
    }

    /**
     * Performs cascade level collision handling for iso14443a.
     *
     * @return the SAK byte of this cascade level
     * @throws NfcReaderCommunicationException
     * @throws ReaderException
     */
    private byte anticollision(byte selectCode) throws ReaderException, NfcReaderCommunicationException {
        byte[] response;

        final byte[] header = ByteHelper.hexStringToByteArray("FF680E030C0A00000A" + "58700000" + "0000");
        final byte[] trailer = ByteHelper.hexStringToByteArray("2000");
        response = transmit(ByteHelper.concat(header, new byte[]{selectCode}, trailer));

        if (!java.util.Arrays.equals(ByteHelper.subArray(response, response.length - 2, 2), new byte[]{(byte) 0x90, (byte) 0x00})) {
            throw new ReaderException("Anticollision failed: " + ByteHelper.byteArrayToHexString(response));
        }

        // Strips the two leading RF status bytes and the trailing status word.
        byte[] wrappedUidPart = ByteHelper.subArray(response, 2, response.length - 4);
        byte[] uidPart;

        // 0x88 is the ISO 14443-3 cascade tag. The tag and the final check byte are dropped, so a
        // 5-byte part gives 3 UID bytes; without the tag only the check byte goes, giving 4.
        if (wrappedUidPart[0] == (byte) 0x88) {
            uidPart = ByteHelper.subArray(wrappedUidPart, 1, wrappedUidPart.length - 2);
        } else {
            uidPart = ByteHelper.subArray(wrappedUidPart, 0, wrappedUidPart.length - 1);
        }

        piccSerial = ByteHelper.concat(piccSerial, uidPart);

        // The select frame echoes the whole part, tag and check byte included, not the stripped
        // uidPart.
        response = transmit(ByteHelper.concat(ByteHelper.hexStringToByteArray("FF680E03110F00000A587000000000"), new byte[]{selectCode}, ByteHelper.hexStringToByteArray("70"), wrappedUidPart, new byte[]{0x00}));

        if (!java.util.Arrays.equals(ByteHelper.subArray(response, response.length - 2, 2), new byte[]{(byte) 0x90, (byte) 0x00})) {
            throw new ReaderException("Anticollision failed: " + ByteHelper.byteArrayToHexString(response));
        }

        // Byte 2 of the select reply, after the RF status bytes, is the SAK.
        return response[2];
    }

    /**
     * Activate the card at the protocol layer 3 using ISO 14443.
     *
     * @return SAK byte
     * @throws NfcReaderCommunicationException
     * @throws ReaderException
     */
    @Override
    public byte[] activateLayer3() throws ReaderException, NfcReaderCommunicationException {
        // Replies to these setup steps are overwritten without checks; only the activation reply
        // is logged.
        byte[] response = transmit(turnRfOff());
        response = transmit(setProtocol(ReaderProtocol.ISOIEC_14443_TYPE_A.getValue()));
        response = transmit(setSpeed((byte) 0x00, (byte) 0x00));
        response = transmit(TransparentSessionCommands.activateLayer3());
        Logger.debug("ATQA: " + ByteHelper.byteArrayToHexString(response));

        byte sak;
        byte selectCode = (byte) 0x93;
        // Must be emptied here because anticollision appends each level's UID part.
        piccSerial = new byte[]{};
        sak = anticollision(selectCode);

        // SAK bit 0x04 means the UID continues at the next cascade level. The select code steps
        // 0x93, 0x95, 0x97, one per level.
        while ((sak & 0xFF & 0x04) > 0) {
            selectCode += 2;
            sak = anticollision(selectCode);
        }

        card.setSak(sak);
        card.setuId(piccSerial);

        Logger.debug("activate layer 3 - SAK: " + ByteHelper.byteToHexString(sak));
        Logger.debug("PICC serial: " + ByteHelper.byteArrayToHexString(piccSerial));

        // Set only after every cascade level succeeds. From here transparentWrap sends frames
        // without the block byte.
        readerState = ReaderGlobals.ReaderState.ACTIVATED_LAYER3;
        return new byte[]{sak};
    }

    /**
     * ACTIVATION OF PROTOCOL LAYER4 (iso14443a)
     *
     * @return the reader response
     * @throws ReaderException
     */
    @Override
    public byte[] activateLayer4() throws ReaderException {
        try {
            final byte[] response = transmit(ByteHelper.hexStringToByteArray("FF680E030C0F00000A587000000000E08000"));
            // Parsed while readerState still holds the previous layer, so the reply is split with
            // that layer's layout; only the status word is used here.
            final ReaderResponse readerResponse = transparentUnwrap(response);

            if (!java.util.Arrays.equals(readerResponse.getApduResponse(), new byte[]{(byte) 0x90, (byte) 0x00})) {
                throw new ReaderException(readerResponse.getNativeResponse(), "Protocol layer 4 activation failed.");
            }

            // The ATS is the reply without its two RF status bytes and its trailing status word.
            this.card.parseAts(ByteHelper.subArray(response, 2, response.length - 4));
            pcbByte = 2;
            readerState = ReaderGlobals.ReaderState.ACTIVATED_LAYER4;
            return response;
        } catch (final Exception e) {
            throw new ReaderException("Protocol layer 4 not activeated. Exception: " + e);
        }
    }

    @Override
    public byte[] getSelectedPiccSerial() {
        return card.getuId();
    }


    /**
     * Get the type of the card: DESFire if the card answers the get version command,
     * otherwise from the ATS of the card after activating layer3 & layer4 using the terminal
     *
     * @return One of the types defined in CardProperties
     * @throws ReaderException
     * @throws NfcReaderCommunicationException
     */
    @Override
    public CardProperties.CardType getCurrentCardType() throws ReaderException, NfcReaderCommunicationException {
        // The DESFire probe runs first, before any transparent session is started or layer
        // activated.
        if (getDesfireVersion() != null) {
            return CardProperties.CardType.MIFARE_DESFIRE;
        } else {
            // Activation happens only from NONE. In any other state the card properties already
            // gathered are used.
            if (readerState == ReaderGlobals.ReaderState.NONE) {
                startTransparentSession();
                activateLayer3();
                try {
                    activateLayer4();

                } catch (ReaderException e) {
                    // A layer 4 failure is tolerated. readerState stays at layer 3, and the type
                    // comes from what that activation recorded.
                    Logger.debug("Layer 4 activation failed. Switching back to layer 3.");
                }
            }
            return card.getCurrentCardType();
        }
    }

    @Override
    public ReaderGlobals.ReaderState getReaderState() {
        return this.readerState;
    }

    /**
     * Get reader serial number
     *
     * @return reader serial number
     * @throws NfcReaderCommunicationException
     */
    @Override
    public byte[] getReaderId() throws NfcReaderCommunicationException {

        byte[] serial = transmit(ReaderConfigurationCommands.serialNumberCommand());


        // A status other than 9000 still returns the reply minus its status word, not an error.
        if (!Arrays.equals(ByteHelper.subArray(serial, serial.length - 2, 2), ByteHelper.hexStringToByteArray("9000"))) {
            Logger.debug("Serial number not obtained. Response error: {}", ByteHelper.byteArrayToHexString(serial));
            return ByteHelper.subArray(serial, 0, serial.length - 2);
        } else {
            Logger.debug("Serial number response: {}", ByteHelper.byteArrayToHexString(serial));
            // Byte 3 gives the serial length and the serial starts at byte 4. If byte 3 is 0x0A,
            // 10 bytes are returned.
            return ByteHelper.subArray(serial, 4, serial[3]);
        }
    }

    private void togglePcbByte() {
        this.pcbByte ^= 1;
    }

    public CardProperties getCard() {
        return this.card;
    }

    /**
     * Reads the DESFire version over three frames.
     *
     * @return the version data, or null if the card does not answer like a DESFire
     */
    private byte[] getDesfireVersion() throws NfcReaderCommunicationException {
        byte[] response;
        response = transmit(CommandHelper.isoWrap(TransparentSessionCommands.getDesfireVersion()));

        // A last byte of 0xAF means the card has another frame. Exactly three frames are read, and
        // the third must end in 91 00.
        if (response[response.length - 1] == (byte) 0xAF) {
            response = transmit(CommandHelper.isoWrap(new byte[]{(byte) 0xAF}));
            if (response[response.length - 1] == (byte) 0xAF) {
                response = transmit(CommandHelper.isoWrap(new byte[]{(byte) 0xAF}));
                if (java.util.Arrays.equals(ByteHelper.subArray(response, response.length - 2, 2), ByteHelper.hexStringToByteArray("9100"))) {
                    Logger.debug("get desfire version last respone: {}", ByteHelper.byteArrayToHexString(response));
                    // Only the third frame's data is returned, without its status bytes.
                    return ByteHelper.subArray(response, 0, response.length - 2);
                }
            }
        }
        Logger.debug("Get Desfire version failed.");
        return null;
    }
}
