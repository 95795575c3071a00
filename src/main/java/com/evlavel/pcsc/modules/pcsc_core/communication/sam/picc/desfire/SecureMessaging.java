/*
 * Protects DESFire command data and unprotects card responses, either by sending the bytes to a
 * SAM as APDUs or by computing AES encryption and CMACs on the host. The AV3 and remote-SAM
 * methods hand all work to the SAM through the shared SamManager. The AV2 methods branch on
 * ev2Enabled into host-side EV2 cryptography or SAM-side EV1 MAC generation and checking. The EV2
 * routines read the command counter, transaction identifier and session keys from the SamManager
 * and write the counter back, so apply and remove calls share that state and must run in command
 * order. In the AV3 and EV1 paths, payloads over 240 bytes go to the SAM in 240-byte frames, with
 * a flag set only on the last frame.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.helper.helpers.crypto.AESHelper;
import com.evlavel.helper.helpers.crypto.CMACHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduCommand;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.PiccCommands;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

import java.util.Arrays;

/**
 * Methods specific for Secure Messaging.
 *
 */
public class SecureMessaging {

    private static Logger LOGGER;
    /**
     * Used to reach the SAM, and holds the session keys, transaction identifier and command
     * counter that the EV2 routines read and update.
     */
    private final SamManager samManager;

    /**
     * Creates a new Secure Messaging instance.
     *
     */
    public SecureMessaging(final SamManager samManager) {
        this.samManager = samManager;
    }

    /**
     * Apply Secure Messaging (for AV3 Mode with SAM).
     *
     * @param communicationMode     communication mode.
     * @param offset                offset of the data to be protected.
     * @param counterIncrement      command counter increment.
     * @param data                  data to be processed.
     * @return SM processed data.
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public byte[] applySecureMessagingAv3(SecureMessaging.CommunicationMode communicationMode, byte offset, byte counterIncrement, byte[] data) throws SamException,
            NfcReaderCommunicationException {
        // With no data, one APDU is sent with both flags set, as first and last frame at once, and
        // the SAM's reply is returned without splitting.
        if (data == null) {
            final ApduCommand apduCommand =
                    new ApduCommand(PiccCommands.applySecureMessagingCommand(true, true, communicationMode, offset, counterIncrement, data));
            final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0C);
            // check for error handled by transmit() >>
            // response data with SW is returned
            return apduResponse.getData();
        }

        // tmpCommand holds what is still to be sent; each loop pass removes its leading 240 bytes.
        byte[] tmpCommand = ByteHelper.concat(data);

        byte[] smResult = null;
        boolean firstCommand = true;
        // Frames of 240 bytes are sent while more than 240 remain, so 500 bytes go out as 240, 240
        // and a final 20. Exactly 240 bytes, or an empty array, skip the loop and go out as one
        // final frame. Only the first frame is sent with firstCommand true.
        while (tmpCommand.length > 240) {

            byte[] writeDataCommandPart = ByteHelper.subArray(tmpCommand, 0, 240);

            final ApduCommand apduCommand =
                    new ApduCommand(PiccCommands.applySecureMessagingCommand(false, firstCommand, communicationMode, offset, counterIncrement, writeDataCommandPart));
            final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0C);
            // check for error handled by transmit() >>
            // response data with SW is returned
            smResult = (smResult == null ? apduResponse.getData() : ByteHelper.concat(smResult, apduResponse.getData()));

            // subArray takes a start index and a length, so this keeps the bytes from index 240 to
            // the end.
            tmpCommand = ByteHelper.subArray(tmpCommand, 240, tmpCommand.length - 240);
            firstCommand = false;
        }

        // apply secure messaging
        final ApduCommand apduCommand =
                new ApduCommand(PiccCommands.applySecureMessagingCommand(true, firstCommand, communicationMode, offset, counterIncrement, tmpCommand));
        // The remainder goes out with the final flag set; firstCommand is still true here only
        // when the loop never ran.
        final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0C);
        // When no earlier frame was sent, the result is this reply alone.
        smResult = (smResult == null ? apduResponse.getData() : ByteHelper.concat(smResult, apduResponse.getData()));

        return smResult;
    }

    /**
     * Remove Secure Messaging (for AV3 Mode with SAM).
     *
     * @param communicationMode     communication mode.
     * @param data                  data to be processed.
     * @return SM processed data.
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public byte[] removeSecureMessagingAv3(SecureMessaging.CommunicationMode communicationMode, byte[] data) throws SamException, NfcReaderCommunicationException {
        // Null data sends one final remove command through transmit with SM0B host protection and
        // returns the reply directly.
        if (data == null) {
            final ApduCommand apduCommand =
                    new ApduCommand(PiccCommands.removeSecureMessagingCommand(true, communicationMode, data));
            final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0B);
            // check for error handled by transmit() >>
            // response data with SW is returned
            return apduResponse.getData();
        } else {
            // propagate response to mac calculation SAM
            // check for error handled by transmit() >>
            // response data with SW is returned
            ApduCommand wholeCommand = new ApduCommand(PiccCommands.removeSecureMessagingCommand(true, communicationMode, data));

            // Above 240 bytes, the full data and an Le of 0 are set on the command object before
            // host secure messaging is applied to it; shorter data keeps the command as built.
            if(data.length > 240) {
                wholeCommand.setData(data);
                wholeCommand.setLe((byte) 0);
            }

            // Host secure messaging is applied once, to the whole command. The frames below then
            // go out through transmitData, which takes no SM property, so the SAM receives one
            // protected message spread over several APDUs.
            wholeCommand = samManager.applyHostSecureMessaging(wholeCommand, SamManagerBase.HostSecureMessagingProperties.SM0B);
            byte[] tmpCommand = wholeCommand.getData();
            byte[] smResult = null;

            // Same 240-byte split as the apply path, but every frame before the last passes false
            // as its only flag, and there is no first-frame marker.
            while(tmpCommand.length > 240) {
                byte[] commandPart = ByteHelper.subArray(tmpCommand, 0, 240);

                final ApduCommand apduCommand =
                        new ApduCommand(PiccCommands.removeSecureMessagingCommand(false, communicationMode, commandPart));
                final ApduResponse apduResponse = samManager.transmitData(apduCommand);
                // check for error handled by transmit() >>
                // response data with SW is returned
                smResult = (smResult == null ? apduResponse.getData() : ByteHelper.concat(smResult, apduResponse.getData()));

                tmpCommand = ByteHelper.subArray(tmpCommand, 240, tmpCommand.length - 240);
            }

            final ApduCommand apduCommand =
                    new ApduCommand(PiccCommands.removeSecureMessagingCommand(true, communicationMode, tmpCommand));
            // The CMAC produced when the whole command was wrapped goes on the last frame only;
            // the earlier frames carry none.
            apduCommand.setCmac(wholeCommand.getCmac());

            final ApduResponse apduResponse = samManager.transmitData(apduCommand);
            smResult = (smResult == null ? apduResponse.getData() : ByteHelper.concat(smResult, apduResponse.getData()));
            // The joined output of all frames replaces the last reply's data, so
            // removeHostSecureMessaging unwraps the full response in one call.
            apduResponse.setData(smResult);

            // show response and response data of calculation to host
            ApduResponse response = samManager.removeHostSecureMessaging(apduResponse, SamManagerBase.HostSecureMessagingProperties.SM0B);
            return response.getData();
        }
    }

    /**
     * DESFIRE AV2 or AV0 Commands.
     *
     * Applies Secure Messaging.
     *
     * @param communicationMode
     * @param offset
     * @param counterIncrement
     * @param data
     * @return
     * @throws com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException
     */
    public byte[] applySecureMessagingAv2(boolean ev2Enabled, SecureMessaging.CommunicationMode communicationMode, byte offset, byte counterIncrement, byte[] data) throws SamException, NfcReaderCommunicationException {
        // Routes to the host-side EV2 routine when ev2Enabled is true, otherwise to the SAM-based
        // EV1 routine, passing the same arguments.
        if(ev2Enabled)
            return this.applySecureMessagingAv2Ev2(communicationMode, offset, counterIncrement, data);
        else
            return this.applySecureMessagingAv2Ev1(communicationMode, offset, counterIncrement, data);
    }

    /**
     * Computes EV2 protection on the host. The CMAC and FULL_PROTECTION branches advance the
     * counter only after the MAC and IV are built, so those values use the counter from before
     * this command. data[0] is taken as the command byte and must be present in those two modes.
     */
    private byte[] applySecureMessagingAv2Ev2(SecureMessaging.CommunicationMode communicationMode, byte offset, byte counterIncrement, byte[] data) throws SamException, NfcReaderCommunicationException {
        switch (communicationMode) {
            case PLAIN:
                // PLAIN returns the data unchanged but still moves the counter by
                // counterIncrement. The short cast wraps, so 32767 + 1 becomes -32768.
                this.samManager.setCommandCounter((short) (this.samManager.getCommandCounter() + counterIncrement));
                return data;
            case CMAC:
                // The MAC input is the command byte, the two counter bytes in reversed order, the
                // transaction identifier, then data after its first byte. For 5 bytes of data this
                // ends with data[1] to data[4].
                byte[] data4cmac = ByteHelper.concat(
                        new byte[]{data[0]},
                        ByteHelper.reverseArray(ByteHelper.shortToBytes(this.samManager.getCommandCounter())),
                        this.samManager.getTrasactionIdentifier(),
                        ByteHelper.subArray(data, 1, data.length - 1)
                );

                LOGGER.debug("data4cmac: " + ByteHelper.byteArrayToHexString(data4cmac));

                this.samManager.setCommandCounter((short) (this.samManager.getCommandCounter() + 1));

                // Only the MAC is returned; data itself is not part of the result.
                return CMACHelper.getCMAC(this.samManager.getSessionKeyMac(), data4cmac, false);
            case FULL_PROTECTION:
                // The first offset bytes, starting with the command byte, stay in the clear, and
                // everything after them is encrypted. offset must be at least 1, since the header
                // is later read from index 1 with length offset - 1.
                byte[] dataHeader = ByteHelper.subArray(data, 0, offset);
                byte[] data4Encryption = ByteHelper.subArray(data, offset, data.length - offset);

                byte[] encData = null;

                if(data4Encryption.length > 0) {
                    // Pads to a multiple of 16 with 0x80 then zeros. 5 bytes gives 16 - (6 % 16) =
                    // 10 zero bytes, 16 in all. 14 bytes gives 1 zero byte. 15 bytes gives no zero
                    // bytes (16 in all).
                    int paddingLength = (16 - ((data4Encryption.length + 1) % 16)) % 16;

                    data4Encryption = ByteHelper.concat(
                            data4Encryption,
                            new byte[]{(byte) 0x80},
                            new byte[paddingLength]
                    );

                    // The starting value is two constant bytes, the transaction identifier, the
                    // reversed counter and eight zero bytes. Encrypting it in ECB mode under the
                    // session key gives the IV for the payload.
                    byte[] sv = ByteHelper.concat(
                            ByteHelper.hexStringToByteArray("A55A"),
                            this.samManager.getTrasactionIdentifier(),
                            ByteHelper.reverseArray(ByteHelper.shortToBytes(this.samManager.getCommandCounter())),
                            new byte[8]
                    );

                    byte[] iv = AESHelper.encryptEcb(sv, this.samManager.getSessionKey());
                    // Encryption uses getSessionKey, while every CMAC here uses getSessionKeyMac.
                    encData = AESHelper.encrypt(data4Encryption, this.samManager.getSessionKey(), iv);

                    // The MAC covers the command byte, reversed counter, transaction identifier,
                    // the clear header after its command byte, and the ciphertext, so a change to
                    // either the header or the ciphertext changes the MAC.
                    data4cmac = ByteHelper.concat(
                            new byte[]{data[0]},
                            ByteHelper.reverseArray(ByteHelper.shortToBytes(this.samManager.getCommandCounter())),
                            this.samManager.getTrasactionIdentifier(),
                            ByteHelper.subArray(dataHeader, 1, dataHeader.length - 1),
                            encData
                    );

                    byte[] cmac = CMACHelper.getCMAC(this.samManager.getSessionKeyMac(), data4cmac, false);

                    this.samManager.setCommandCounter((short) (this.samManager.getCommandCounter() + 1));

                    // The result is the ciphertext followed by the MAC; the clear header is not
                    // included.
                    return ByteHelper.concat(encData, cmac);
                } else {
                    // When data.length equals offset there is nothing to encrypt, so only a MAC
                    // over the header is built and returned.
                    data4cmac = ByteHelper.concat(
                            new byte[]{data[0]},
                            ByteHelper.reverseArray(ByteHelper.shortToBytes(this.samManager.getCommandCounter())),
                            this.samManager.getTrasactionIdentifier(),
                            ByteHelper.subArray(dataHeader, 1, dataHeader.length - 1)
                    );

                    byte[] cmac = CMACHelper.getCMAC(this.samManager.getSessionKeyMac(), data4cmac, false);

                    this.samManager.setCommandCounter((short) (this.samManager.getCommandCounter() + 1));

                    return cmac;
                }
            default:
                // unknown mode
                return null;
        }
    }

    /**
     * Nothing is computed on the host here. PLAIN only moves the counter, and CMAC is produced by
     * the SAM through generate-MAC commands sent with SM0C.
     */
    private byte[] applySecureMessagingAv2Ev1(SecureMessaging.CommunicationMode communicationMode, byte offset, byte counterIncrement, byte[] data) throws SamException, NfcReaderCommunicationException {
        switch (communicationMode) {
            case PLAIN:
                this.samManager.setCommandCounter((short) (this.samManager.getCommandCounter() + counterIncrement));
                return data;
            case CMAC:
                // Null data sends one final generate-MAC command with no payload and returns the
                // SAM's reply.
                if (data == null) {
                    final ApduCommand apduCommand =
                            new ApduCommand(PiccCommands.generateMacCommand(true, false, (byte) 0, data));
                    final ApduResponse apduResponse = this.samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0C);
                    // check for error handled by transmit() >>
                    // response data with SW is returned
                    return apduResponse.getData();
                }

                // tmpData starts as all of data and loses its first 240 bytes on each loop pass.
                byte[] tmpData = ByteHelper.concat(data);

                // if data length is greater then 240 bytes split the input stream for APDU
                while(tmpData.length > 240) {
                    // send data in single frames
                    byte[] commandPart = ByteHelper.subArray(tmpData, 0, 240);
                    final ApduCommand apduCommand =
                            new ApduCommand(PiccCommands.generateMacCommand(false, false, (byte) 0, commandPart));
                    // Replies to intermediate frames are discarded; only the final frame's reply
                    // is returned as the MAC.
                    this.samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0C);

                    tmpData = ByteHelper.subArray(tmpData, 240, tmpData.length - 240);
                }

                // calculate cmac in host sam
                final ApduCommand apduCommand =
                        new ApduCommand(PiccCommands.generateMacCommand(true, false, (byte) 0, tmpData));
                final ApduResponse apduResponse = this.samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0C);
                // check for error handled by transmit() >>
                // response data with SW is returned
                return apduResponse.getData();
            case FULL_PROTECTION:
                // not implemented
            default:
                // unknown mode
                return null;
        }
    }

    /**
     * DESFIRE AV2 or AV0 Commands.
     *
     * Removes Secure Messaging.
     *
     * @param communicationMode
     * @param message
     * @return
     * @throws com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException
     */
    public byte[] removeSecureMessagingAv2(boolean ev2Enabled, SecureMessaging.CommunicationMode communicationMode, byte[] message) throws SamException, NfcReaderCommunicationException {
        // Routes to the host-side EV2 check when ev2Enabled is true, otherwise to the SAM-based
        // EV1 check.
        if(ev2Enabled)
            return this.removeSecureMessagingAv2Ev2(communicationMode, message);
        else
            return this.removeSecureMessagingAv2Ev1(communicationMode, message);
    }

    /**
     * Checks and unwraps an EV2 card response on the host. message[0] is the status byte and the
     * last 8 bytes are the MAC. CMAC and FULL_PROTECTION do not advance the counter, so they use
     * its current value, which the apply routines advanced after protecting the command. PLAIN
     * advances it by one.
     */
    private byte[] removeSecureMessagingAv2Ev2(SecureMessaging.CommunicationMode communicationMode, byte[] message) throws SamException, NfcReaderCommunicationException {
        switch (communicationMode) {
            case PLAIN:
                this.samManager.setCommandCounter((short) (this.samManager.getCommandCounter() + 1));

                return message;
            case CMAC:
                // data keeps the status byte and drops the MAC. A 12-byte message yields 4 bytes,
                // the status plus three data bytes, and that is what is returned. message must be
                // at least 9 bytes long, since data.length - 1 is used next.
                byte[] data = ByteHelper.subArray(message, 0, message.length - 8);
                // The MAC input mirrors the command side: status byte, reversed counter bytes,
                // transaction identifier, then the response data after the status byte.
                byte[] data4cmac = ByteHelper.concat(
                        new byte[]{message[0]},
                        ByteHelper.reverseArray(ByteHelper.shortToBytes(this.samManager.getCommandCounter())),
                        this.samManager.getTrasactionIdentifier(),
                        ByteHelper.subArray(data, 1, data.length - 1)
                );

                byte[] cmac = ByteHelper.subArray(message, message.length - 8, 8);
                byte[] calculatedCmac = CMACHelper.getCMAC(this.samManager.getSessionKeyMac(), data4cmac, false);

                // A mismatch raises SamException with error code E901E, and no data is returned.
                if(!Arrays.equals(cmac, calculatedCmac))
                    throw new SamException(ByteHelper.hexStringToByteArray(SamException.ErrorCode.E901E.getErrorStatus()),
                            SamException.ErrorCode.E901E.getErrorMessage());

                return data;
            case FULL_PROTECTION:
                // The ciphertext lies between the status byte and the MAC: for a 25-byte message
                // it is bytes 1 to 16, with length 25 - 9 = 16.
                byte[] encData = ByteHelper.subArray(message, 1, message.length - 9);
                cmac = ByteHelper.subArray(message, message.length - 8, 8);
                data4cmac = ByteHelper.concat(
                        new byte[]{message[0]},
                        ByteHelper.reverseArray(ByteHelper.shortToBytes(this.samManager.getCommandCounter())),
                        this.samManager.getTrasactionIdentifier(),
                        encData
                );

                // The MAC is checked before any decryption, so a failed check never reaches the
                // decrypt step.
                calculatedCmac = CMACHelper.getCMAC(this.samManager.getSessionKeyMac(), data4cmac, false);

                if(!Arrays.equals(cmac, calculatedCmac))
                    throw new SamException(ByteHelper.hexStringToByteArray(SamException.ErrorCode.E901E.getErrorStatus()),
                            SamException.ErrorCode.E901E.getErrorMessage());

                // The layout matches the command IV but uses a different two-byte constant, so
                // command and response IVs differ even for the same counter.
                byte[] sv = ByteHelper.concat(
                        ByteHelper.hexStringToByteArray("5AA5"),
                        this.samManager.getTrasactionIdentifier(),
                        ByteHelper.reverseArray(ByteHelper.shortToBytes(this.samManager.getCommandCounter())),
                        new byte[8]
                );

                byte[] iv = AESHelper.encryptEcb(sv, this.samManager.getSessionKey());
                byte[] decData = AESHelper.decrypt(encData, this.samManager.getSessionKey(), iv);
                //remove padding
                int padEnd = decData.length - 1;
                while (padEnd > 0 && decData[padEnd] == 0) padEnd--;
                // The scan stops on the last nonzero byte, and that byte is dropped as the 0x80
                // marker. For 16 decrypted bytes made of 5 data bytes, 0x80 and 10 zeros, it stops
                // at index 5 and keeps 5 bytes. An all-zero block ends at index 0 and an empty
                // block leaves padEnd at -1; Math.max makes both results empty.
                decData = ByteHelper.subArray(decData, 0, Math.max(padEnd, 0));

                return decData;
            default:
                // unknown mode
                return null;
        }
    }

    /**
     * EV1 response handling goes through the SAM: PLAIN hands the whole message to the SAM's
     * remove command, and CMAC has the SAM verify the MAC.
     */
    private byte[] removeSecureMessagingAv2Ev1(SecureMessaging.CommunicationMode communicationMode, byte[] message) throws SamException, NfcReaderCommunicationException {
        switch (communicationMode) {
            case PLAIN:
                final ApduCommand apduCommand =
                        new ApduCommand(PiccCommands.removeSecureMessagingCommand(true, communicationMode, message));
                final ApduResponse apduResponse = this.samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0B);
                // check for error handled by transmit() >>
                // response data with SW is returned
                return apduResponse.getData();
            case CMAC:
                // The response is split into status byte, body and 8-byte MAC, and the SAM
                // receives the body followed by the status byte. A 20-byte message gives 11 body
                // bytes, so 12 bytes are sent.
                byte[] statusByte = ByteHelper.subArray(message, 0, 1);
                byte[] data = ByteHelper.subArray(message, 1, message.length - 9);
                byte[] cmac = ByteHelper.subArray(message, message.length - 8, 8);

                byte[] tmpData = ByteHelper.concat(data, statusByte);

                // if data length is greater then 240 bytes split the input stream for APDU
                while(tmpData.length > 240) {
                    // send data in single frames
                    byte[] commandPart = ByteHelper.subArray(tmpData, 0, 240);
                    // Frames before the last carry a null MAC; the MAC goes only with the final
                    // frame.
                    final ApduCommand apduCommand1 =
                            new ApduCommand(PiccCommands.verifyMacCommand(false, false, (byte) 0, commandPart, null));
                    this.samManager.transmit(apduCommand1, SamManagerBase.HostSecureMessagingProperties.SM0B);
                    tmpData = ByteHelper.subArray(tmpData, 240, tmpData.length - 240);
                }

                // verify cmac in host sam
                final ApduCommand apduCommand1 =
                        new ApduCommand(PiccCommands.verifyMacCommand(true, false, (byte) 0, tmpData, cmac));
                // On success the body is returned without the status byte, unlike the EV2 CMAC
                // path, which keeps it. The SAM's reply is not used.
                final ApduResponse apduResponse1 = this.samManager.transmit(apduCommand1, SamManagerBase.HostSecureMessagingProperties.SM0B);
                // check for error handled by transmit() >>
                // response data with SW is returned
                return data;
            case FULL_PROTECTION:
                throw new UnsupportedOperationException("Not yet implemented.");
            default:
                // unknown mode
                return null;
        }
    }

    /**
     * Apply Secure Messaging (for remote SAMs).
     *
     * @param communicationMode     communication mode.
     * @param offset                offset of the data to be protected.
     * @param counterIncrement      command counter increment.
     * @param data                  data to be processed.
     * @return SM processed data.
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public byte[] applySecureMessagingRemoteSam(SecureMessaging.CommunicationMode communicationMode, byte offset, byte counterIncrement, byte[] data) throws SamException,
            NfcReaderCommunicationException {
        if (data == null) {
            final ApduCommand apduCommand =
                    new ApduCommand(PiccCommands.applySecureMessagingCommand(true, true, communicationMode, offset, counterIncrement, data));
            final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0C);
            // check for error handled by transmit() >>
            // response data with SW is returned
            return apduResponse.getData();
        }

        // Unlike the AV3 path, the data is sent whole in one APDU with both flags set, however
        // long it is. This is the same command the null branch sends.
        final ApduCommand apduCommand =
                new ApduCommand(PiccCommands.applySecureMessagingCommand(true, true, communicationMode, offset, counterIncrement, data));
        final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0C);

        return apduResponse.getData();
    }

    /**
     * Remove Secure Messaging (for remote SAMs).
     *
     * @param communicationMode     communication mode.
     * @param data                  data to be processed.
     * @return SM processed data.
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public byte[] removeSecureMessagingRemoteSam(SecureMessaging.CommunicationMode communicationMode, byte[] data) throws SamException, NfcReaderCommunicationException {
        // Null data goes through transmit with SM0B host protection. Non-null data goes through
        // transmitData with no SM property, as one APDU without splitting.
        if (data == null) {
            final ApduCommand apduCommand =
                    new ApduCommand(PiccCommands.removeSecureMessagingCommand(true, communicationMode, data));
            final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0B);
            // check for error handled by transmit() >>
            // response data with SW is returned
            return apduResponse.getData();
        } else {
            // propagate response to mac calculation SAM
            final ApduCommand apduCommand =
                    new ApduCommand(PiccCommands.removeSecureMessagingCommand(true, communicationMode, data));
            final ApduResponse apduResponse = samManager.transmitData(apduCommand);

            return apduResponse.getData();
        }
    }

    /**
     * Lists the protection modes with the byte value of each; no constant has value 2.
     */
    public static enum CommunicationMode {
        PLAIN((byte) 0), // no cmac
        CMAC((byte) 1), // no encryption
        FULL_PROTECTION((byte) 3), // cmac + encryption
        ;

        private final byte value;

        CommunicationMode(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Linear search over the three constants; any byte other than 0, 1 or 3 gives null.
         */
        public static SecureMessaging.CommunicationMode getEnum(byte value) {
            for (SecureMessaging.CommunicationMode encryptionType : SecureMessaging.CommunicationMode.values()) {
                if (encryptionType.value == value) {
                    return encryptionType;
                }
            }
            return null;
        }
    }

    /**
     * Pairs each listed command constant with a CommunicationMode, read through getMode.
     * SELECT_APPLICATION and the four authentication constants map to PLAIN, four constants map to
     * CMAC, and GET_KEY_SETTINGS maps to FULL_PROTECTION.
     */
    public static enum CommunicationModeMap {
        AUTHENTICATE_NATIVE(SecureMessaging.CommunicationMode.PLAIN),
        AUTHENTICATE_AES(SecureMessaging.CommunicationMode.PLAIN),
        AUTHENTICATE_EV2_FIRST(SecureMessaging.CommunicationMode.PLAIN),
        AUTHENTICATE_EV2_NONFIRST(SecureMessaging.CommunicationMode.PLAIN),

        CREATE_APPLICATION(SecureMessaging.CommunicationMode.CMAC),
        DELETE_APPLICATION(SecureMessaging.CommunicationMode.CMAC),
        SELECT_APPLICATION(SecureMessaging.CommunicationMode.PLAIN),
        INITIALIZE_KEY_SET(SecureMessaging.CommunicationMode.CMAC),
        FINALIZE_KEY_SET(SecureMessaging.CommunicationMode.CMAC),

        GET_KEY_SETTINGS(SecureMessaging.CommunicationMode.FULL_PROTECTION)
        ;

        private final SecureMessaging.CommunicationMode mode;

        CommunicationModeMap(SecureMessaging.CommunicationMode mode) {
            this.mode = mode;
        }

        public SecureMessaging.CommunicationMode getMode() {
            return mode;
        }
    }

}
