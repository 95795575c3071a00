/*
 * Builds the byte frames for transparent transceive on an Elatec reader and hands out the fixed
 * commands for reading ATQA and SAK. Nothing here sends or parses data.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.elatec.apdu;

import com.evlavel.helper.helpers.ByteHelper;

public class ElatecTransparentSessionCommands
{
     //alternate commands
    private static final String SEARCH_TAG_CMD = "050010";
    private static final String MAX_RF_FREQUENCY = "0009";
    
    //APDU COMMANDS
    private static final byte[] GET_ATQA_CMD = new byte[] {(byte)0x12, (byte)0x04};
    private static final byte[] GET_SAK_CMD = new byte[] {(byte)0x12, (byte)0x05};
    private static final byte[] TRANSCEIVE_TRANSPARENT_LAYER3_CMD = new byte [] {(byte)0x12, (byte)0x07};
    private static final byte[] TRANSCEIVE_TRANSPARENT_LAYER4_CMD = new byte [] {(byte)0x12, (byte)0x03};
        
    /**
     * The frame is the two-byte command code, one length byte, the data and a trailing 0x00. Layer
     * 3 with data 30 04 gives 12 07 02 30 04 00. The length is cast to a byte, so 256 data bytes
     * are announced as 00.
     */
    public static byte[] transceiveTransparentCommand(boolean isLayer4, byte[] data)
    {
        byte[] cmd;
        if (isLayer4)
        {
            cmd = ByteHelper.concat(TRANSCEIVE_TRANSPARENT_LAYER4_CMD, new byte[]{(byte)data.length}, data, new byte[]{(byte)0x00});
        }
        else
        {
            cmd = ByteHelper.concat(TRANSCEIVE_TRANSPARENT_LAYER3_CMD, new byte[]{(byte)data.length}, data, new byte[]{(byte)0x00});
        }
        return cmd;
    }
    
    public static byte[] getAtqaCommand()
    {
        return GET_ATQA_CMD;
    }
    
    public static byte[] getSakCommand()
    {
        return GET_SAK_CMD;
    }
    
}
