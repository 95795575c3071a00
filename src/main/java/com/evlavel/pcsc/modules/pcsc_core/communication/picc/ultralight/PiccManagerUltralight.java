package com.evlavel.pcsc.modules.pcsc_core.communication.picc.ultralight;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderResponse;

/**
 * Reads, writes and key or lock changes act on the card that is currently selected and
 * authenticated, so authenticatePart1 and then authenticatePart2 have to run before them.
 */
public interface PiccManagerUltralight
{
    /**
     * Get the ReaderManager of this PiccManager
     * @return The ReaderManager of this PiccManager
     */
    ReaderManager getReaderManager();

    /**
     * Get the currently selected card uid
     *
     * @return The uid of the card currently in the field of the reader
     */
    byte[] getCurrentCardUid() throws UltralightException, NfcReaderCommunicationException;

    /**
     * Start the authentication sequence by first switching PCD to ISO III mode.
     * Then send out the command that indicate an authentication request is made.
     * Finnaly change mode back to ISO IV for encryption.
     *
     * @throws UltralightException Thrown when an error occurs in the authentication process
     * @throws NfcReaderCommunicationException Thrown when an error occur in the communication to
     * the reader
     * @throws Exception Thrown when something external to the authentication process fails e.g. CardKeyManager fails to
     * retrieve TDES key
     */
    ReaderResponse authenticatePart1() throws UltralightException, NfcReaderCommunicationException, Exception;

    /**
     * Do the 3rd phase (the authentication) of the three-fold authentication handshake with the PICC.
     *
     * @param payload The payload of the authentication response
     * @return The response from the reader
     * @throws UltralightException Thrown when an error occurs in the authentication process
     * @throws NfcReaderCommunicationException Thrown when an error occur in the communication to
     * the reader
     * @throws Exception Thrown when something external to the authentication process fails e.g. CardKeyManager fails to
     * retrieve TDES key
     */
    ReaderResponse authenticatePart2(byte[] payload) throws UltralightException, NfcReaderCommunicationException, Exception;

    /**
     * Read a single 4 byte block from the currently selected and authenticated card using in-device TDES key
     *
     * @param pageAddress The address of the sector to read
     * @return The data that was read
     * @throws UltralightException Thrown when an error occurs in the authentication process
     * @throws NfcReaderCommunicationException Thrown when an error occur in the communication to
     * the reader
     * @throws Exception Thrown when something external to the authentication process fails e.g. CardKeyManager fails to
     * retrieve TDES key
     */
    byte[] read(byte pageAddress) throws UltralightException, NfcReaderCommunicationException, Exception;

    /**
     * Read a length bytes starting from the given pageAddress from the currently selected and authenticated card
     * using in-device TDES key
     *
     * @param pageAddress The address of the first block to read
     * @param length The length in bytes of the amount of data to read
     * @return The data that was read
     * @throws UltralightException Thrown when an error occurs in the authentication process
     * @throws NfcReaderCommunicationException Thrown when an error occur in the communication to
     * the reader
     * @throws Exception Thrown when something external to the authentication process fails e.g. CardKeyManager fails to
     * retrieve TDES key
     */
    byte[] read(byte pageAddress, int length) throws UltralightException, NfcReaderCommunicationException, Exception;

    /**
     * Write a single block of data to the currently selected and authenticated card using in-device TDES key
     *
     * @param pageAddress The address of the page
     * @param data  The data that should be written 16 bytes long
     * @throws UltralightException Thrown when an error occurs in the authentication process
     * @throws NfcReaderCommunicationException Thrown when an error occur in the communication to
     * the reader
     * @throws Exception Thrown when something external to the authentication process fails e.g. CardKeyManager fails to
     * retrieve TDES key
     */
    void write(byte pageAddress, byte[] data) throws UltralightException, NfcReaderCommunicationException, Exception;

    /**
     * Write a length bytes starting from the given pageAddress to the currently selected and authenticated card using in-device TDES key
     *
     * @param pageAddress The address of the first page
     * @param length The length in bytes of the amount of data to write
     * @param data The data to write. Size must be exactly length
     * @throws UltralightException Thrown when an error occurs in the authentication process
     * @throws NfcReaderCommunicationException Thrown when an error occur in the communication to
     * the reader
     * @throws Exception Thrown when something external to the authentication process fails e.g. CardKeyManager fails to
     * retrieve TDES key
     */
    void write(byte pageAddress, byte length, byte[] data) throws UltralightException, NfcReaderCommunicationException, Exception;

    /**
     * Change the currently selected picc key with the given one by sending it during the secure channel
     * Will also switch the current key selected in the picc manager to this key
     *
     * @param key The new key
     */
    void changePiccKeyTdea(byte[] key) throws UltralightException, NfcReaderCommunicationException, Exception;

    /**
     * Set the privileged page of the authentication
     *
     * @param startingAddress Address of the first page requiering authentication
     * @throws UltralightException Thrown when an error occurs in the authentication process
     * @throws NfcReaderCommunicationException Thrown when an error occur in the communication to
     * the reader
     * @throws Exception Thrown when something external to the authentication process fails e.g. CardKeyManager fails to
     * retrieve TDES key
     */
    void setAuthenticationStartingAddress(byte startingAddress) throws UltralightException, NfcReaderCommunicationException, Exception;

    /**
     * Set the access rights to the initial at destination
     *
     * @param setWriteAccess boolean set to true if write needs authentication, false if read needs authentication
     * @throws UltralightException Thrown when an error occurs in the authentication process
     * @throws Exception Thrown when something external to the authentication process fails e.g. CardKeyManager fails to
     * retrieve TDES key
     */
    void setAuthenticatedAccessRights(boolean setWriteAccess) throws UltralightException, Exception;

    /**
     * Set the lock bytes
     *
     * @param settings The p1 settings
     */
    void setLockBytes(PiccManagerUltralightC.LockPageSetting... settings) throws UltralightException, NfcReaderCommunicationException, Exception;

    /**
     * Set the otp with a 4-digit value. Use this method if you only want a part of it, ex: 1234 for 0x00 00 12 34
     *
     * @param data The 4-digit value to write
     */
    void setOtp(int data) throws UltralightException, NfcReaderCommunicationException, Exception;

    /**
     * Set the otp. Use this method if you want it all
     *
     * @param data A 4 long array of byte with the data to write
     */
    void setOtp(byte[] data) throws UltralightException, NfcReaderCommunicationException, Exception;

    /**
     * Get the OTP value written to the PICC
     *
     * @return The Otp
     */
    byte[] getOtp() throws UltralightException, NfcReaderCommunicationException, Exception;

    /**
     * Freeze the lock bytes of the specified blocks, all if empty
     *
     * @param settings The settings
     */
    void freezeLockBytes (PiccManagerUltralightC.BlockLockingBitsSetting... settings) throws UltralightException, NfcReaderCommunicationException, Exception;

    /**
     * Do the actual transmission to the CardReader and manage the exception thrown
     *
     * @param command The command to send the reader
     * @return The response
     * @throws UltralightException Thrown when the status word isn't successful(0x90 0x00)
     * @throws NfcReaderCommunicationException Thrown when problem sending the command
     */
    byte[] transmit(byte[] command) throws UltralightException, NfcReaderCommunicationException;
}
