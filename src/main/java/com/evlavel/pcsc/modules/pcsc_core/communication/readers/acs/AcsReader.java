/*
 * Drives a contactless card through the reader's transparent session and keeps track of how far
 * activation has got. Each command APDU comes from AcsReaderTransparentSessionCommands and is sent
 * with transmit. Replies are unwrapped with BerTlvResponse into a ReaderResponse, and the current
 * readerState decides how that parse reads the data object. The expected order is to start the
 * session, activate layer 3 (which stores the SAK), then activate layer 4 (which parses the ATS),
 * and only then exchange wrapped card commands. getCurrentCardType runs that sequence by itself
 * while the state is NONE, and turnRfOff puts the state back to NONE.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.acs;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.CardProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderException;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderGlobals;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.acs.apdu.AcsReaderTransparentSessionCommands;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

import java.util.Arrays;

public abstract class AcsReader implements ReaderManager{
    
    /**
     * Filled in during activation (SAK at layer 3, ATS at layer 4) and read back for the UID and
     * the card type.
     */
    private CardProperties card;
    /**
     * NONE at construction and after turnRfOff, then ACTIVATED_LAYER3 or ACTIVATED_LAYER4. It is
     * passed into every BerTlvResponse parse, so it must match the layer the card is really in.
     */
    private ReaderGlobals.ReaderState readerState;
    private static Logger LOGGER;
    
    public AcsReader(){
        card = new CardProperties();
        readerState = ReaderGlobals.ReaderState.NONE;
    }
    
    @Override
    public void startTransparentSession() throws NfcReaderCommunicationException{
        // The reply is only logged, so a failing status from the reader does not raise here.
        byte[] response = this.transmit(AcsReaderTransparentSessionCommands.startTransparentSessionCommand());
        
        Logger.debug("start transparent session: "+ ByteHelper.byteArrayToHexString(response));
        
    }
    
    @Override
    public void endTransparentSession() throws NfcReaderCommunicationException{
        byte[] response = this.transmit(AcsReaderTransparentSessionCommands.endTransparentSessionCommand());
        
        Logger.debug("end transparent session: "+ ByteHelper.byteArrayToHexString(response));
               
    }

    @Override
    public byte[] turnRfOn() {
        // Only builds the command; the caller has to transmit it. The state is not changed here.
        return AcsReaderTransparentSessionCommands.turnRfOnCommand();
    }

    /**
     * The state drops to NONE as soon as the command is built, before it is sent. The next
     * getCurrentCardType call therefore runs full activation again.
     */
    @Override
    public byte[] turnRfOff() {
        // set reader state to NONE
        readerState = ReaderGlobals.ReaderState.NONE;
        
        // return command
        return AcsReaderTransparentSessionCommands.turnRfOffCommand();
    }
    
    @Override
    public byte[] transparentWrap(byte[] data2send){
        // The result still has to be sent with transmit, and the reply goes through
        // transparentUnwrap.
        return AcsReaderTransparentSessionCommands.transceiveTransparentCommand(data2send);
    }

    @Override
    public ReaderResponse transparentUnwrap(byte[] wrappedData) throws NfcReaderCommunicationException, Exception {
        // In ACTIVATED_LAYER4 the 0x97 object is split into header, status, data and CRC. In any
        // other state its whole value is taken as data.
        BerTlvResponse berResponse = new BerTlvResponse(wrappedData, this.getReaderState());
        
        return new ReaderResponse(berResponse);
    }

    @Override
    public byte[] setProtocol(byte protocol) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public byte[] setSpeed(byte txSpeed, byte rxSpeed) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    
    
    @Override
    public byte[] activateLayer3() throws ReaderException, NfcReaderCommunicationException {
        byte[] response = null;
        
        byte[] cmd = AcsReaderTransparentSessionCommands.turnRfOnCommand();
        // This RF-on reply is overwritten by the next transmit; only the activation reply is
        // examined.
        response = this.transmit(cmd);
        
        cmd = AcsReaderTransparentSessionCommands.activateLayer3();
        response = this.transmit(cmd);
        
        // Any parse failure, or an empty data array when reading the SAK, becomes a
        // ReaderException. In that case readerState keeps its previous value.
        try{
            // unwrap PICC's response from BerTLV
            ReaderResponse readerResponse = this.transparentUnwrap(response);
            // set card sak
            this.card.setSak(readerResponse.getResponseData()[0]);
        }
        catch(Exception e){
            throw new ReaderException("Card sak not successfuly obtained. Exception:" +e);
        }
        
        Logger.debug("activate layer 3: "+ ByteHelper.byteArrayToHexString(response));
        
        // Set only after the SAK has been stored.
        readerState = ReaderGlobals.ReaderState.ACTIVATED_LAYER3;
        return response;
    }

    @Override
    public byte[] activateLayer4() throws ReaderException, NfcReaderCommunicationException {
        byte[] response = null;
        
        byte[] cmd = AcsReaderTransparentSessionCommands.activateLayer4();
        response = this.transmit(cmd);
        
        try{
            // unwrap PICC's response from BerTLV
            ReaderResponse readerResponse = this.transparentUnwrap(response);
            // set card historical bytes
            if(Arrays.equals(readerResponse.getApduResponse(), new byte[]{(byte)0x90,(byte)0x0}) && 
                   (readerResponse.getReaderResponse() == null || Arrays.equals(readerResponse.getReaderResponse(), new byte[]{(byte)0x00,(byte)0x90,(byte)0x00})))
                this.card.parseAts(readerResponse.getResponseData());
        }
        catch(Exception e){
            throw new ReaderException("Card historical bytes not successfuly obtained. Exception:" +e);
        }
        
        // Sent after every successful unwrap, even when the ATS was not parsed. Its reply is only
        // logged.
        byte[] transmissionSettings = new byte[]{(byte)0xFF, (byte)0xC2, (byte)0x00, (byte)0x01, (byte)0x0A, (byte)0x90, (byte)0x02, (byte)0x00, (byte)0x00, (byte)0xFF, (byte)0x6E, (byte)0x03, (byte)0x07, (byte)0x01,(byte) 0x0A};
        byte[] settingsResponse = this.transmit(transmissionSettings);
        Logger.debug("set transmission settings: "+ ByteHelper.byteArrayToHexString(settingsResponse));
        
        // Set even when the status check above skipped the ATS parse.
        readerState = ReaderGlobals.ReaderState.ACTIVATED_LAYER4;
        return response;
    }

    @Override
    public byte[] getSelectedPiccSerial() {
        return card.getuId();
    }

    @Override
    public CardProperties.CardType getCurrentCardType() throws ReaderException, NfcReaderCommunicationException {
        // A ReaderException from layer 4 is swallowed, so detection goes on with what layer 3
        // stored. In that case the state stays ACTIVATED_LAYER3.
        if(readerState == ReaderGlobals.ReaderState.NONE){
            this.startTransparentSession();
            this.activateLayer3();
            try{
                this.activateLayer4();
            }
            catch(ReaderException re){}
        }
        
        // EV1 version check
        CardProperties.CardType cardType = card.getCurrentCardType();
        // For a DESFire or an unknown type, a wrapped GetVersion is sent. Its answer is only
        // logged, and any failure is logged as not supported rather than thrown.
        if(cardType == CardProperties.CardType.MIFARE_DESFIRE || 
                cardType == CardProperties.CardType.NONE){
            try{
                byte[] cmd = this.transparentWrap(AcsReaderTransparentSessionCommands.getVersionEv1Command());
                byte[] response = this.transmit(cmd);
                ReaderResponse readerResponse = this.transparentUnwrap(response);
                Logger.debug("EV1 version: "+ ByteHelper.byteArrayToHexString(readerResponse.getResponseData()));
            }
            catch(Exception e){
                Logger.debug("EV1 not supported.");
            }
        }
        
        // The type is read from card again after the probe.
        return card.getCurrentCardType();
    }
    
    @Override
    public ReaderGlobals.ReaderState getReaderState(){
        return readerState;
    }
    
    @Override
    public byte[] getReaderId(){
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
