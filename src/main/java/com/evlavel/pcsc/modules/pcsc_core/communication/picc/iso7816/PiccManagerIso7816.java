package com.evlavel.pcsc.modules.pcsc_core.communication.picc.iso7816;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.iso7816.apdu.ApduResponse;

/**
 * Contract for talking to an ISO 7816 card. The get methods only build command bytes. transmit and
 * sendAndReceive perform the actual exchange, and transmit adds status checking on top of the raw
 * bytes returned by sendAndReceive.
 */
public interface PiccManagerIso7816 {

    /**
     * This command method is used for building an ISO 7816-4 read command depending on given parameters.
     * 
     * @param fileId The file identifier byte
     * @param offset The offset of the read command
     * @return A byte array that represents the command to be sent to the card for reading.
     */
    byte[] getIsoReadCommand(byte fileId, byte offset);

    /**
     * This command method is used for building an ISO 7816-4 update command depending on given parameters.
     * 
     * @param fileId The file identifier byte
     * @param offset The offset of the update command
     * @param data The data (byte array) to update with
     * @return A byte array that represents the command to be sent to the card for updating.
     */
    byte[] getIsoUpdateCommnad(byte fileId, byte offset, byte[] data);

    /**
     * This command method is used for building an ISO 7816-4 select application command depending on given parameters.
     * 
     * @param isoAppId The ISO application identifier
     * @return A byte array that represents the command to be sent to the card inorder to select the application
     */
    byte[] getIsoSelectAppCommand(byte[] isoAppId);

    /**
     * This method is used by transmitting apdu.
     * 
     * @param apdu
     * @return the response of the apdu
     * @throws Iso7816Exception
     * @throws NfcReaderCommunicationException
     */
    ApduResponse transmit(byte[] apdu) throws Iso7816Exception, NfcReaderCommunicationException;

    /**
     * This method implements the normal response APDU answer on an APDU command (C-APDU).
     * 
     * @param commandAPDU
     */
    byte[] sendAndReceive(byte[] commandAPDU) throws NfcReaderCommunicationException;

}
