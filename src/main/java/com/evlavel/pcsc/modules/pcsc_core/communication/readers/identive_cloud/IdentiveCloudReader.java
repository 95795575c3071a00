/*
 * Drives an Identive reader by sending fixed command APDUs through transmit and tracking the
 * activated layer in readerState. activateLayer3 reads the SAK and activateLayer4 reads the ATS
 * into a shared CardProperties, which getCurrentCardType then consults. transparentUnwrap splits
 * replies according to the layer recorded last, so activation must come before unwrapping. getSak
 * and getAts reject any reply whose status word is not 90 00.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.identive_cloud;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.CardProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderException;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderGlobals;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.identive_cloud.apdu.IdentiveTransparentSessionCommands;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IdentiveCloudReader implements ReaderManager
{
    private final static Logger LOGGER = LoggerFactory.getLogger(IdentiveCloudReader.class);

    /**
     * The PCB value reported for layer 3 replies. It starts at 0x02, and togglePcbByte flips its
     * lowest bit.
     */
    private byte pcbByte = (byte)0x02;
    private byte[] piccSerial;
    /**
     * Filled by activateLayer3 (SAK) and activateLayer4 (ATS), and read by getCurrentCardType to
     * derive the card type.
     */
    private CardProperties card = new CardProperties();
    private ReaderGlobals.ReaderState readerState = ReaderGlobals.ReaderState.NONE; //default state
    
        
    private void togglePcbByte()
    {
        // XOR with 0x01 alternates the value: 0x02 becomes 0x03, and 0x03 goes back to 0x02.
        pcbByte = (byte)(pcbByte ^ (byte)0x01);
    }
    
    @Override
    public void startTransparentSession()
    {
    }
    
    @Override
    public void endTransparentSession()
    {
    }
    
    @Override
    public byte[] turnRfOn() throws NfcReaderCommunicationException
    {
        byte[] turnRfOnCmd = IdentiveTransparentSessionCommands.turnRfOnCommand();
        byte[] response = transmit(turnRfOnCmd);
        return response;
    }
    
    @Override
    public byte[] turnRfOff() throws NfcReaderCommunicationException
    {
        byte[] turnRfOffCmd = IdentiveTransparentSessionCommands.turnRfOffCommand();
        byte[] response = transmit(turnRfOffCmd);
        return response;
    }
    
    @Override
    public byte[] transparentWrap(byte[] data2Send)
    {
        // Always builds the layer 4 frame, whatever readerState holds.
        return IdentiveTransparentSessionCommands.transceiveTransparentCommand(true, data2Send);
    }
    
    @Override
    public ReaderResponse transparentUnwrap(byte[] wrappedData) throws Exception
    {
        byte[] rfControllerStatus = new byte[]{0x0};
        // How the reply is split depends on the layer last recorded. In the NONE state the call
        // throws UnsupportedOperationException.
        switch (readerState)
        {
            case ACTIVATED_LAYER3:
                
                byte[] responseData;
                
                // Replies shorter than four bytes carry no data. Otherwise the last four bytes are
                // kept out of the data, the final two being the status word. An eight-byte reply
                // yields four data bytes, bytes 4 and 5 are discarded, and bytes 6 and 7 become
                // apduResponse.
                if (wrappedData.length < 4)
                {
                    responseData = null;
                }
                else
                {
                    responseData = ByteHelper.subArray(wrappedData, 0, wrappedData.length - 4);
                }
                byte nativeResponse = (byte) 0x0;
                byte[] apduResponse = ByteHelper.subArray(wrappedData, wrappedData.length - 2, 2);
                
                return new ReaderResponse(rfControllerStatus, pcbByte, (byte) 0x0, nativeResponse, responseData, apduResponse, null);
               
                
            case ACTIVATED_LAYER4:
                // In layer 4 the first byte is returned as both PCB and native response, and the
                // rest as data, with no status word. A reply of 0A 01 02 gives PCB 0A and data 01
                // 02.
                byte pcb = wrappedData[0];
                nativeResponse = wrappedData[0];
                responseData = ByteHelper.subArray(wrappedData, 1, wrappedData.length - 1);
                apduResponse = null;
                return new ReaderResponse(rfControllerStatus, pcb, (byte) 0x0, nativeResponse, responseData, apduResponse, null);
            
            default:
                throw new UnsupportedOperationException("Not supported yet.");
        }
    }
    
    @Override
    public byte[] setProtocol(byte protocol)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public byte[] setSpeed(byte txSpeed, byte rxSpeed)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public byte[] activateLayer3() throws ReaderException, NfcReaderCommunicationException
    {
        card.setSak(getSak());
        readerState = ReaderGlobals.ReaderState.ACTIVATED_LAYER3;
        return null;
    }
    
    @Override
    public byte[] activateLayer4() throws ReaderException, NfcReaderCommunicationException
    {
        card.parseAts(getAts());
        readerState = ReaderGlobals.ReaderState.ACTIVATED_LAYER4;
        return null;
    }
    
    @Override
    public byte[] getSelectedPiccSerial()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public CardProperties.CardType getCurrentCardType() throws ReaderException, NfcReaderCommunicationException
    {
        // With no recorded layer the card info is unknown, so both activations run, reading the
        // SAK and then the ATS. Either one throws ReaderException if the reader reports an error.
        if (readerState == ReaderGlobals.ReaderState.NONE)
        {
            //if reader is in NONE state, we don't know which card was activated
            //do it again
            activateLayer3();
            activateLayer4();
        }
        
        CardProperties.CardType cardType = card.getCurrentCardType();
        
        // For these two types the state is set back to layer 3 even after a layer 4 activation, so
        // transparentUnwrap uses the layer 3 split.
        if (cardType == CardProperties.CardType.MIFARE_ULTRALIGHT || cardType == CardProperties.CardType.MIFARE_ULTRALIGHT_C)
        {
            readerState = ReaderGlobals.ReaderState.ACTIVATED_LAYER3;
        }
        

        return cardType;
    }
    
    @Override
    public ReaderGlobals.ReaderState getReaderState()
    {
        return readerState;
    }
    
    @Override
    public byte[] getReaderId() throws NfcReaderCommunicationException
    {
        byte[] response = transmit(IdentiveTransparentSessionCommands.getReaderInfoCmd());
                
        // On a status other than 90 00 the method only logs and returns the reply without its
        // status word, so callers get the error payload rather than an exception.
        if(!Arrays.equals(ByteHelper.subArray(response, response.length - 2, 2), ByteHelper.hexStringToByteArray("9000")))
        {
            LOGGER.debug("Serial number not obtained. Response error: {}", ByteHelper.byteArrayToHexString(response));
            return ByteHelper.subArray(response, 0, response.length - 2);
        }
        
        LOGGER.debug("GetReaderID response: {}",ByteHelper.byteArrayToHexString(response));
        // On success, 28 bytes from offset 10 are reduced to 14 by keeping the first byte of each
        // pair.
        return unicodeNumbersToHexString(ByteHelper.subArray(response, 10, 28), true);
    }
    
    private byte getSak() throws ReaderException, NfcReaderCommunicationException
    {
        byte[] response = transmit(IdentiveTransparentSessionCommands.getPiccCardInfoCmd());

        LOGGER.debug("response: {}", ByteHelper.byteArrayToHexString(response));
        
        byte[] responseStatus = ByteHelper.subArray(response, response.length - 2, 2);
        // The status must be 90 00 and the first byte must be 0, otherwise a ReaderException is
        // thrown. The SAK is then read from index 19, so an accepted reply must hold at least 20
        // bytes.
        if (!Arrays.equals(responseStatus, new byte[]{(byte) 0x90, (byte) 0x0}))
        {
            throw new ReaderException(responseStatus, "Get SAK failed.");
        }

        if (response[0] != 0)
        {

            throw new ReaderException("Wrong type of card. Not MIFARE.");
        }
        return response[19];
    }
    
    
    private byte[] getAts() throws ReaderException, NfcReaderCommunicationException
    {
        byte[] response = transmit(IdentiveTransparentSessionCommands.getAtsCmd());

        LOGGER.debug("response: {}", ByteHelper.byteArrayToHexString(response));
        
        byte[] responseStatus = ByteHelper.subArray(response, response.length - 2, 2);
        if (!Arrays.equals(responseStatus, new byte[]{(byte) 0x90, (byte) 0x0}))
        {
            throw new ReaderException(responseStatus, "Get ATS failed.");
        }
        // The ATS is the reply with its two status bytes removed.
        return ByteHelper.subArray(response, 0, response.length - 2);
    }
    
    private byte[] unicodeNumbersToHexString(byte[] unicodeNumbers, boolean isLittleEndian)
    {
        byte[] result = null;
        // Steps through byte pairs and keeps one byte of each: the first when isLittleEndian is
        // true, the second otherwise. Input 31 00 32 00 gives 31 32 in little-endian mode.
        for (int i = 0; i < unicodeNumbers.length; i = i + 2)
        {
            if (true == isLittleEndian)
            {
                result = ByteHelper.concat(result, new byte[] {unicodeNumbers[i]});
            }
            else
            {
                result = ByteHelper.concat(result, new byte[] {unicodeNumbers[i + 1]});
            }
        }
        return result;
    }
    
}
