/*
 * Presents an Elatec reader as a ReaderManager that keeps only local state. activateLayer3 and
 * activateLayer4 record the current layer in readerState and send nothing. transparentWrap and
 * getReaderState read that state back, and wrapping appends a CRC only while the state is layer 3.
 * Unwrapping never looks at the state, and every other overridden method throws
 * UnsupportedOperationException.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.elatec;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.helper.helpers.crypto.CRC16Helper;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.CardProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderGlobals;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderResponse;

public abstract class ElatecReader implements ReaderManager
{
 
    /**
     * Starts as NONE, so transparentWrap passes data through unchanged until activateLayer3 is
     * called.
     */
    private ReaderGlobals.ReaderState readerState = ReaderGlobals.ReaderState.NONE;
    

    @Override
    public void startTransparentSession() 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void endTransparentSession() 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] turnRfOn() 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] turnRfOff() 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] transparentWrap(byte[] data2Send) 
    {
        // Only layer 3 gets a CRC. In NONE or ACTIVATED_LAYER4 the bytes go out untouched. Three
        // data bytes come out as five: the data followed by the two CRC bytes.
        if (readerState == ReaderGlobals.ReaderState.ACTIVATED_LAYER3)
        {
            byte[] crc = CRC16Helper.calculateCRC(data2Send, true);
            return ByteHelper.concat(data2Send, crc);
        }
        

        return data2Send;
    }

    @Override
    public ReaderResponse transparentUnwrap(byte[] wrappedData) 
    {

        // The whole input becomes the response data, and its first byte is also reported as the
        // native response. The status is fixed at 90 00 whatever the bytes hold, and an empty
        // array throws ArrayIndexOutOfBoundsException.
        return new ReaderResponse(null, (byte)0x0, (byte)0x0, wrappedData[0], wrappedData,ByteHelper.hexStringToByteArray("9000"), null);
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
    public byte[] activateLayer3() 
    {
        // Only the state changes. No command is built or sent, hence the null return.
        readerState = ReaderGlobals.ReaderState.ACTIVATED_LAYER3;
        return null;
    }

    @Override
    public byte[] activateLayer4()
    {
        readerState = ReaderGlobals.ReaderState.ACTIVATED_LAYER4;
        return null;
    }

    @Override
    public byte[] getSelectedPiccSerial() 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public CardProperties.CardType getCurrentCardType() 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ReaderGlobals.ReaderState getReaderState() 
    {
        return readerState;
    }

    @Override
    public byte[] getReaderId() 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
