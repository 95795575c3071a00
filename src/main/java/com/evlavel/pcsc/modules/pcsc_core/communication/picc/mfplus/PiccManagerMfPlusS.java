/*
 * Implements PiccManagerMfPlus on top of a ReaderManager. Key personalisation and session calls go
 * to a PrePersonalisation created in the constructor, which receives this object and hands it to a
 * GenericSession. authenticate and followingAuthenticate use a fresh Authentication and
 * transmitMfPlus. The Part1/Part2, read and write paths wrap the card command with
 * transparentWrap, check status with transmit and parse the reply with transparentUnwrap. Any
 * parse failure on those paths becomes MfPlusException.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.mfpluscommands.AuthenticationCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.mfpluscommands.DataManagementCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderResponse;

import java.util.Arrays;

public class PiccManagerMfPlusS implements PiccManagerMfPlus {

    /**
     * Selects where a MAC applies in a read; read() only asks whether a response MAC is wanted
     * (MAC_ON_RESPONSE or MAC_ON_BOTH), while the second getReadCommand passes the whole setting
     * on.
     */
    public enum MacReadSetting {
        MAC_ON_COMMAND(0x00),
        MAC_ON_RESPONSE(0x01),
        MAC_ON_BOTH(0x02),
        NO_MAC(0xFF);

        private final byte value;

        MacReadSetting(int value) {
            // Stored as a byte, so NO_MAC's 0xFF reads back as -1 from getValue.
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    private final PrePersonalisation personalisation;
    private final ReaderManager readerManager;

    public PiccManagerMfPlusS(ReaderManager readerManager) {
        // PrePersonalisation receives this before readerManager is assigned, so anything its
        // construction called on the manager's reader would see null.
        personalisation = new PrePersonalisation(this);
        this.readerManager = readerManager;
    }

    public ReaderManager getReaderManager() {
        return readerManager;
    }

    public byte[] getCurrentCardUid() throws MfPlusException, NfcReaderCommunicationException {
        Authentication authentication = new Authentication(this);
        // The command goes through transmit, so a reply must end in 90 00 or begin with 0x90 to
        // get this far.
        byte[] uId = transmit(authentication.getCurrentCardUidCommand());
        // Checks the last two bytes again, rejecting replies that passed transmit only because
        // their first byte was 0x90; subArray's third argument is a length.
        if (!Arrays.equals(ByteHelper.subArray(uId, uId.length - 2, 2), new byte[]{(byte) 0x90, (byte) 0x00})) {
            throw new MfPlusException("Get current card UID not successful.");
        }
        // Strips the trailing 90 00; a 9-byte reply gives a 7-byte UID.
        return ByteHelper.subArray(uId, 0, uId.length - 2);
    }

    public void initializeGenericSession() throws MfPlusException, NfcReaderCommunicationException {
        personalisation.initializeGenericSession();
    }

    public void closeGenericSession() throws MfPlusException, NfcReaderCommunicationException {
        personalisation.closeGenericSession();
    }

    /**
     * Builds the write perso command for a key address.
     * @param keyAddress format: [keyNumber|command group]
     * @param key key to write
     * @return write perso command
     */
    public byte[] writePerso(byte[] keyAddress, byte[] key) throws MfPlusException {
        return personalisation.writePerso(keyAddress, key);
    }

    public byte[] commitPerso() throws MfPlusException {
        return personalisation.commitPerso();
    }

    public byte[] writeMasterKey(byte[] key) throws MfPlusException {
        return personalisation.writeMasterKey(key);
    }

    public byte[] writeConfigurationKey(byte[] key) throws MfPlusException {
        return personalisation.writeConfigurationKey(key);
    }

    public byte[] writeLevel2SwitchKey(byte[] key) throws MfPlusException {
        return personalisation.writeLevel2SwitchKey(key);
    }

    public byte[] writeLevel3SwitchKey(byte[] key) throws MfPlusException {
        return personalisation.writeLevel3SwitchKey(key);
    }

    public byte[] writeLevel1AuthenticationKey(byte[] key) throws MfPlusException {
        return personalisation.writeLevel1AuthenticationKey(key);
    }

    public byte[] writeSelectVcKey(byte[] key) throws MfPlusException {
        return personalisation.writeSelectVcKey(key);
    }

    public byte[] writeProximityCheckKey(byte[] key) throws MfPlusException {
        return personalisation.writeProximityCheckKey(key);
    }

    public byte[] writeVcPollingEncryptKey(byte[] key) throws MfPlusException {
        return personalisation.writeVcPollingEncryptKey(key);
    }

    public byte[] writeSectorAesKeyA(byte[] keyA, byte sector) throws MfPlusException {
        return personalisation.writeSectorAesKeyA(keyA, sector);
    }

    public byte[] writeSectorAesKeyB(byte[] keyB, byte sector) throws MfPlusException {
        return personalisation.writeSectorAesKeyB(keyB, sector);
    }

    public byte[] writeVcPollingMacKey(byte[] key) throws MfPlusException {
        return personalisation.writeVcPollingMacKey(key);
    }

    @Override
    public ReaderResponse authenticatePiccAesPart1(byte[] keyNumberOnPicc, byte[] pcdCap2) throws MfPlusException, NfcReaderCommunicationException {
        // Wraps the card command for the reader's transparent channel; transmit checks the
        // reader-level status before the reply is unwrapped.
        byte[] piccResponse = transmit(readerManager.transparentWrap(AuthenticationCommands.firstAuthenticationCommand(keyNumberOnPicc, pcdCap2)));
        try{
            // Any exception from parsing, checked or not, becomes MfPlusException; only its text
            // is kept, not the cause.
            return readerManager.transparentUnwrap(piccResponse);
        }catch (Exception e){
            throw new MfPlusException("Authentication part 1. Failed to parse PICC response. Exception:" + e);
        }
    }

    @Override
    public ReaderResponse authenticatePiccAesPart2(byte[] challenge) throws MfPlusException, NfcReaderCommunicationException {
        byte[] piccResponse = transmit(readerManager.transparentWrap(AuthenticationCommands.firstAuthenticationPart2(challenge)));
        try{
            return readerManager.transparentUnwrap(piccResponse);
        }catch (Exception e){
            throw new MfPlusException("Authentication part 2. Failed to parse PICC response. Exception:" + e);
        }
    }

    public byte[] authenticate(byte[] keyAddress, byte[] PCDcap2) throws MfPlusException, NfcReaderCommunicationException {
        // A new Authentication per call; it holds nothing but this manager.
        Authentication authentication = new Authentication(this);
        return authentication.firstAuthentication(keyAddress, PCDcap2);
    }

    public byte[] followingAuthenticate(byte[] keyAddress) throws MfPlusException, NfcReaderCommunicationException {
        Authentication authentication = new Authentication(this);
        return authentication.followingAuthentication(keyAddress);
    }

    /**
     * Only the first byte is checked, so a reply of 0x90 followed by anything passes; an empty
     * reply throws ArrayIndexOutOfBoundsException.
     */
    public byte[] transmitMfPlus(byte[] command) throws MfPlusException, NfcReaderCommunicationException {
        byte[] response = readerManager.transmit(command);
        if (response[0] != (byte) 0x90){
            // The leading byte becomes the exception's responseStatus.
            throw new MfPlusException(response[0], "Different response as expected: " + response[0]);
        }
        return response;
    }

    public byte[] transmit(byte[] command) throws MfPlusException, NfcReaderCommunicationException {
        byte[] response = readerManager.transmit(command);
        // Passes when the reply ends in 90 00 or starts with 0x90: 6A 82 fails both tests, while
        // 90 01 passes on its first byte. Replies shorter than two bytes throw
        // ArrayIndexOutOfBoundsException.
        if ((response[response.length - 2] != (byte) 0x90 || response[response.length - 1] != (byte) 0x00) && response[0] != (byte) 0x90) {
            // The second-to-last byte is stored as responseStatus; the message shows both trailing
            // bytes in hex.
            throw new MfPlusException(response[response.length - 2], "Different response as expected: "
                    + ByteHelper.byteToHexString(response[response.length - 2]) + ByteHelper.byteToHexString(response[response.length - 1]));
        }
        return response;
    }

    public ReaderResponse read(byte[] sectorNumber, byte dataLengthInBlocks, MacReadSetting type, boolean encryptionEnabled, boolean lastFrame, byte[] samResponse) throws MfPlusException, NfcReaderCommunicationException {
        // samResponse fills the read command's MAC argument; the response-MAC flag comes from
        // type, so MAC_ON_COMMAND and NO_MAC both request none.
        byte[] piccResponse = transmit(readerManager.transparentWrap(DataManagementCommands.read(sectorNumber, dataLengthInBlocks, samResponse, encryptionEnabled, (type == MacReadSetting.MAC_ON_BOTH || type == MacReadSetting.MAC_ON_RESPONSE))));
        try{
            return readerManager.transparentUnwrap(piccResponse);
        }catch (Exception e){
            throw new MfPlusException("Read failed. Failed to parse PICC response. Exception:" + e);
        }
    }

    public ReaderResponse write(byte[] sectorNumber, byte[] data, boolean encryptionEnabled, boolean responseMacEnabled, byte[] samResponse) throws MfPlusException, NfcReaderCommunicationException {
        // Whole 16-byte blocks only: 32 bytes passes, 20 throws before anything is sent; an empty
        // array passes the check.
        if (data.length%16 != 0){
            throw new MfPlusException("Incorrect length of data. Entire block or multiple blocks have to be writen.");
        }
        // samResponse is appended after the built write command, not passed into it as in read.
        byte[] piccResponse = transmit(readerManager.transparentWrap(ByteHelper.concat(DataManagementCommands.write(sectorNumber, data, encryptionEnabled, responseMacEnabled), samResponse)));
        try{
            return readerManager.transparentUnwrap(piccResponse);
        }catch (Exception e){
            throw new MfPlusException("Read failed. Failed to parse PICC response. Exception:" + e);
        }
    }

    public byte[] getReadCommand(byte[] sectorNumber, byte numberOfBlocks2Read, byte[] mac, boolean encryptedEnabled, boolean responseMacedEnabled) throws MfPlusException {
        return DataManagementCommands.read(sectorNumber, numberOfBlocks2Read, mac, encryptedEnabled, responseMacedEnabled);
    }

    /**
     * Passes the full MacReadSetting on, unlike read(), which reduces it to a response-MAC flag.
     */
    public byte[] getReadCommand(MacReadSetting type, boolean encryptionEnabled, byte[] sectorNumber, byte numberOfBlocks2Read) throws MfPlusException {
        return DataManagementCommands.read(type, encryptionEnabled, sectorNumber, numberOfBlocks2Read);
    }

    public byte[] getWriteCommand(boolean responseMacEnabled, boolean encryptionEnabled, byte[] sectorNumber, byte[] data) throws MfPlusException {
        // Same 16-byte block rule as write(), checked before the command is built.
        if (data.length%16 != 0){
            throw new MfPlusException("Incorrect length of data. Entire block or multiple blocks have to be writen.");
        }
        return DataManagementCommands.write(sectorNumber, data, encryptionEnabled, responseMacEnabled);
    }
}
