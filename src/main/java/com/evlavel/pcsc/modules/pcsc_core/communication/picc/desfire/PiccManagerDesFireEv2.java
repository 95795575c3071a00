package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.AuthenticationCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.CardConfigurationCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.CommandHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.FileManagementCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.KeyManagementCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.authentication.Authentication;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.filemanagement.FileManagerProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerEv2;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

/**
 * Adds EV2 authentication, key management and split secure-message sending on top of the base
 * command builders. The class remains abstract.
 */
public abstract class PiccManagerDesFireEv2 extends PiccManagerDesFireBase {

    private final Authentication authentication;
    private final KeyManager keyManager;
    private static Logger LOGGER;

    /**
     * This constructor configures the crypto methods.
     *
     * @param cryptoEnabled if true, the crypto methods will be used
     * @param cmacEnabled   if true, cmac calculation will be used
     */
    public PiccManagerDesFireEv2(boolean cryptoEnabled, boolean cmacEnabled) {
        // The base constructor hands this to its helpers before authentication and keyManager
        // below are assigned.
        super(cryptoEnabled, cmacEnabled);
        // This is a second Authentication instance, separate from the one the base class builds.
        // The EV2 methods below use this one, while authenticateNative, authenticateAes and
        // authenticateEv1FirstPart1 use the base instance.
        this.authentication = new Authentication(this);
        // Key version, key settings and both change-key calls go through this manager.
        this.keyManager = new KeyManagerEv2(this);
    }

    /**
     * This method calls the authenticateEv2First method of the Authentication class.
     *
     * @param keyNumber of the picc key
     * @param pcbCap2   is part of the card capabilities if it is a first authentication
     * @return the response APDU of the PCD challenge
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public ApduResponse authenticateEv2FirstPart1(KeyManagerProperties.KeyNumber keyNumber, byte[] pcbCap2) throws DesFireException, NfcReaderCommunicationException {
        return authentication.authenticateEv2First(keyNumber, pcbCap2);
    }

    /**
     * This method calls the authenticateEv2Following method of the Authentication class.
     *
     * @param challenge the encrypted challenge from the PICC
     * @return the APDU response with the status code
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public ApduResponse authenticateEv2Following(byte[] challenge) throws DesFireException, NfcReaderCommunicationException {
        return authentication.authenticateEv2Following(challenge);
    }

    /**
     * This method calls the authenticateEv2NonFirst method of the Authentication class.
     *
     * @param keyNumber to be used for authentication
     * @return the APDU response with the status code
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public ApduResponse authenticateEv2NonFirstPart1(KeyManagerProperties.KeyNumber keyNumber) throws DesFireException, NfcReaderCommunicationException {
        return authentication.authenticateEv2NonFirst(keyNumber);
    }

    /**
     * This command calls the getKeyVersion method of KeyManager classes.
     *
     * @param keyNumber of the picc key
     * @return the APDU response with the status code
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public ApduResponse getKeyVersion(KeyManagerProperties.KeyNumber keyNumber) throws DesFireException, NfcReaderCommunicationException {
        return keyManager.getKeyVersion(keyNumber);
    }

    /**
     * This command calls the getKeySettings method of KeyManager classes.
     *
     * @return the APDU response with the status code
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public ApduResponse getKeySettings() throws DesFireException, NfcReaderCommunicationException {
        return keyManager.getKeySettings();
    }

    /**
     * This command calls the changeKey method of KeyManager classes.
     *
     * @param keyNumber     of the picc key
     * @param encryptedData to submit
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public void changeKey(KeyManagerProperties.KeyNumber keyNumber, byte[] encryptedData) throws DesFireException, NfcReaderCommunicationException {
        keyManager.changeKey(keyNumber, encryptedData);
    }

    /**
     * This command calls the changeKeyEv2 method of KeyManager classes.
     *
     * @param keySetNumber  of the key set
     * @param keyNumber     of the key set key
     * @param encryptedData to submit
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public void changeKeyEv2(byte keySetNumber, KeyManagerProperties.KeyNumber keyNumber, byte[] encryptedData) throws DesFireException, NfcReaderCommunicationException {
        keyManager.changeKeyEv2(keySetNumber, keyNumber, encryptedData);
    }

    /**
     * This method is a wrapper for the changeKeyEv2Command method of the KeyManagementCommands class so other classes only have to go
     * through PiccManager or PiccManagerDesFire class.
     *
     * @param keySetNumber  of the key set
     * @param keyNumber     of the key set key
     * @param encryptedData to submit
     * @return the command to do the changeKeyEv2 command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getChangeKeyEv2Command(byte keySetNumber, KeyManagerProperties.KeyNumber keyNumber, byte[] encryptedData) throws DesFireException {
        // Only builds the command bytes; nothing is sent to the card.
        return KeyManagementCommands.changeKeyEv2Command(keySetNumber, keyNumber, encryptedData);
    }

    /**
     * This command sends a secure message to the card depending on the DESFire EV2 specification in plain communication mode.
     *
     * @param originalMessage    message to send
     * @param isoChainingEnabled set this if ISO daisy chaining should be used
     * @param isoWrapEnabled     this method activates the ISO wrapping of the command
     * @return the APDU response
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public ApduResponse transmitPlainSecureMessage(byte[] originalMessage, boolean isoChainingEnabled, boolean isoWrapEnabled) throws DesFireException, NfcReaderCommunicationException {
        byte[] cmd = originalMessage;
        // Wrapped commands go through transmit, which reads the status from the last two bytes.
        // Unwrapped ones go through transmitNative, which reads the first byte.
        if (isoWrapEnabled) {
            cmd = CommandHelper.isoWrap(cmd);
            return transmit(cmd);
        } else {
            return transmitNative(cmd);
        }
    }

    /**
     * This command sends a secure message to the card depending on the DESFire EV2 specification in CMAC communication mode.
     *
     * @param originalMessage    message to send
     * @param cmac               calculated cmac
     * @param isoChainingEnabled set this if ISO daisy chaining should be used
     * @param isoWrapEnabled     this method activates the ISO wrapping of the command
     * @return the APDU response
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public ApduResponse transmitCmacSecureMessage(byte[] originalMessage, byte[] cmac, boolean isoChainingEnabled, boolean isoWrapEnabled) throws DesFireException, NfcReaderCommunicationException {
        byte[] cmdFirstPart;
        // The CMAC is appended before splitting, so it counts toward frame sizes and always ends
        // up in the last frame.
        byte[] cmd = ByteHelper.concat(originalMessage, cmac);
        ApduResponse response = null;
        int cardBufferSize;
        // With ISO chaining the frame limit is fixed at 255 (0xFF) and the stored card buffer size
        // is ignored. Otherwise the stored size applies, which is 55 unless it was changed.
        if (isoChainingEnabled) {
            cardBufferSize = 0xFF;
        } else {
            cardBufferSize = this.getCardBufferSize();
        }
        if (isoWrapEnabled) {
            // Each pass sends one frame until cmd is empty. The first frame carries the command
            // byte, and every later frame starts with 0xAF followed by at most cardBufferSize - 1
            // data bytes. For example, with 55 and a 120-byte command the frames are 55, 55 and 12
            // bytes long and carry 55, 54 and 11 data bytes. If message plus CMAC is one byte or
            // less, nothing is sent and null is returned.
            while (cmd.length > 1) {
                // Slicing at cardBufferSize and then prefixing 0xAF adds one byte back per pass.
                // With a buffer size of 1 or less, cmd never shrinks and this loop does not end.
                if (cmd.length > cardBufferSize) {
                    cmdFirstPart = ByteHelper.subArray(cmd, 0, cardBufferSize);
                    cmd = ByteHelper.subArray(cmd, cardBufferSize, cmd.length - cardBufferSize);
                    // The 0xAF prefix turns the leftover bytes into a continuation frame. The
                    // leftover always holds at least one byte here, so the next cmd is at least
                    // two bytes long and the loop goes on.
                    cmd = ByteHelper.concat(new byte[]{(byte) 0xAF}, cmd);
                } else {
                    cmdFirstPart = ByteHelper.subArray(cmd, 0, cmd.length);
                    cmd = ByteHelper.subArray(cmd, cmd.length, 0); // cmd is empty
                }
                cmdFirstPart = CommandHelper.isoWrap(cmdFirstPart);
                // transmit accepts 0xAF as the trailing status, so intermediate frames pass. Any
                // other status throws, and no further frames are sent. Only the response to the
                // last frame is returned.
                response = transmit(cmdFirstPart);
            }
            return response;
        } else {
            // This uses the same framing as the wrapped branch, except that the remainder of any
            // split is kept at three bytes or more and frames are sent unwrapped.
            while (cmd.length > 1) {
                if (cmd.length > cardBufferSize) {
                    int partialMsgLength = cardBufferSize;
                    // shorten this frame so that the remaining part keeps at least three bytes
                    if ((partialMsgLength != cmd.length) && ((cmd.length - partialMsgLength) < 3)) {
                        partialMsgLength = partialMsgLength - (3 - (cmd.length - partialMsgLength));
                    }
                    cmdFirstPart = ByteHelper.subArray(cmd, 0, partialMsgLength);
                    cmd = ByteHelper.subArray(cmd, partialMsgLength, cmd.length - partialMsgLength);
                    cmd = ByteHelper.concat(new byte[]{(byte) 0xAF}, cmd);
                } else {
                    cmdFirstPart = ByteHelper.subArray(cmd, 0, cmd.length);
                    cmd = ByteHelper.subArray(cmd, cmd.length, 0);
                }
                // transmitNative reads the status from the first byte and accepts 0xAF there, so
                // intermediate frames pass. Only the last frame's response is returned.
                response = transmitNative(cmdFirstPart);
            }
            return response;
        }
    }

    /**
     * This command sends a secure message to the card depending on the DESFire EV2 specification in Encrypted communication mode.
     *
     * @param header             header to send
     * @param encryptedData      complete encrypted data with cmac
     * @param isoChainingEnabled set this if ISO daisy chaining should be used
     * @param isoWrapEnabled     this method activates the ISO wrapping of the command
     * @return the APDU response
     * @throws DesFireException             if the DESFire card returns an error response code
     * @throws NfcReaderCommunicationException if the communication with the reader fails
     */
    @Override
    public ApduResponse transmitFullSecureMessage(byte[] header, byte[] encryptedData, boolean isoChainingEnabled, boolean isoWrapEnabled) throws DesFireException, NfcReaderCommunicationException {
        // Header and encrypted data go out as a single frame and are never split by card buffer
        // size. The caller must keep them within what the card accepts in one frame.
        byte[] cmd = ByteHelper.concat(header, encryptedData);
        if (isoWrapEnabled) {
            cmd = CommandHelper.isoWrap(cmd);
            return transmit(cmd);
        } else {
            return transmitNative(cmd);
        }
    }

    /**
     * This method is a wrapper for the createTransactionMacFileCommand method of the FileManagementCommands class so other classes only have to go
     * through PiccManager or PiccManagerDesFire class.
     *
     * @param fileNumber    is the address of the file
     * @param fileOptions   are the options of the file
     * @param accessRights  are the accesrights for the TMAC file
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getCreateTransactionMacFileCommand(FileManagerProperties.FileNumber fileNumber, COMMUNICATION_MODE_ENUM fileOptions, byte[] accessRights) throws DesFireException {
        // Here fileOptions is the communication mode value itself, not packed access rights as in
        // the other create-file commands.
        return FileManagementCommands.createTransactionMacFileCommand(fileNumber, fileOptions, accessRights);
    }

    /**
     * This method is a wrapper for the commitReaderIdCommand method of the AuthenticationCommands class so other classes only have to go
     * through the PiccManager or PiccManagerDesFire class.
     *
     * @param transactionMacReaderId is the transaction MAC reader ID
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getCommitReaderIdCommand(byte[] transactionMacReaderId) throws DesFireException {
        return AuthenticationCommands.commitReaderIdCommand(transactionMacReaderId);
    }

    /**
     * This method getFormatCardCommand calls the getFormatCommand method of the CardConfigurationCommands class.
     *
     * @return the APDU command
     * @throws DesFireException if the DESFire card returns an error response code
     */
    @Override
    public byte[] getFormatCardCommand() throws DesFireException {
        return CardConfigurationCommands.getFormatCommand();
    }
}
