/*
 * Contract for driving the contactless card through a ReaderManager: UID reads, generic reader
 * sessions, key personalisation command building, two-part and following authentication, raw
 * transmission with status checks, and block read and write. In PiccManagerMfPlusS the write*Key
 * and commitPerso methods only return command bytes. By contrast, authenticate, the Part1/Part2
 * pair, read and write actually send to the reader.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderResponse;

public interface PiccManagerMfPlus {
    ReaderManager getReaderManager();

    byte[] getCurrentCardUid() throws MfPlusException, NfcReaderCommunicationException;
    void initializeGenericSession() throws MfPlusException, NfcReaderCommunicationException;
    void closeGenericSession() throws MfPlusException, NfcReaderCommunicationException;

    /**
     * Return the personalisation command for the given key rather than sending it; the caller
     * transmits it.
     */
    byte[] writeMasterKey(byte[] key) throws MfPlusException;
    byte[] writeConfigurationKey(byte[] key) throws MfPlusException;
    byte[] writeLevel2SwitchKey(byte[] key) throws MfPlusException;
    byte[] writeLevel3SwitchKey(byte[] key) throws MfPlusException;
    byte[] writeLevel1AuthenticationKey(byte[] key) throws MfPlusException;
    byte[] writeSelectVcKey(byte[] key) throws MfPlusException;
    byte[] writeProximityCheckKey(byte[] key) throws MfPlusException;
    byte[] writeVcPollingEncryptKey(byte[] key) throws MfPlusException;
    byte[] writeVcPollingMacKey(byte[] key) throws MfPlusException;
    /**
     * sector picks the key slot: key A at key number sector*2, key B at sector*2+1, both in group
     * 0x40.
     */
    byte[] writeSectorAesKeyA(byte[] keyA, byte sector) throws MfPlusException;
    byte[] writeSectorAesKeyB(byte[] keyB, byte sector) throws MfPlusException;
    byte[] commitPerso() throws MfPlusException;

    /**
     * First part of the authentication command.
     * @param key number of the key
     * @param PCDcap2 PCD capabilities sent with the authentication command
     * @return PICC response
     */
    ReaderResponse authenticatePiccAesPart1(byte[] key, byte[] PCDcap2) throws MfPlusException, NfcReaderCommunicationException;
    /**
     * Sends the challenge step after authenticatePiccAesPart1, wrapped for the reader's
     * transparent channel.
     */
    ReaderResponse authenticatePiccAesPart2(byte[] challange) throws MfPlusException, NfcReaderCommunicationException;
    /**
     * Unlike the Part1/Part2 pair, these send the bare command and return the reply without its
     * first status byte.
     */
    byte[] authenticate(byte[] address, byte[] PCDcap2) throws MfPlusException, NfcReaderCommunicationException;
    byte[] followingAuthenticate(byte[] address) throws MfPlusException, NfcReaderCommunicationException;
    /**
     * Throws MfPlusException unless the first reply byte is 0x90.
     */
    byte[] transmitMfPlus(byte[] command) throws MfPlusException, NfcReaderCommunicationException;
    /**
     * Accepts a reply that ends in 90 00 or starts with 0x90; anything else throws.
     */
    byte[] transmit(byte[] command) throws MfPlusException, NfcReaderCommunicationException;
    /**
     * samResponse is passed into the read command; type only decides whether a response MAC is
     * requested.
     */
    ReaderResponse read(byte[] sectorNumber, byte dataLengthInBlocks, PiccManagerMfPlusS.MacReadSetting type, boolean encryptionEnabled, boolean lastFrame, byte[] samResponse) throws MfPlusException, NfcReaderCommunicationException;
    /**
     * data must be a whole number of 16-byte blocks.
     */
    ReaderResponse write(byte[] sectorNumber, byte[] data, boolean encryptionEnabled, boolean responseMacEnabled, byte[] samResponse) throws MfPlusException, NfcReaderCommunicationException;

    /**
     * These build command bytes without sending anything.
     */
    byte[] getReadCommand(byte[] sectorNumber, byte numberOfBlocks2Read, byte[] mac, boolean encryptedEnabled, boolean responseMacedEnabled) throws MfPlusException;
    byte[] getReadCommand(PiccManagerMfPlusS.MacReadSetting type, boolean encryptionEnabled, byte[] sectorNumber, byte numberOfBlocks2Read) throws MfPlusException;
    byte[] getWriteCommand(boolean responseMacEnabled, boolean encryptionEnabled, byte[] sectorNumber, byte[] data) throws MfPlusException;
}
