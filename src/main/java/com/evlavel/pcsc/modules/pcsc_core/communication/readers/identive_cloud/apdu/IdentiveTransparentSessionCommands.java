/*
 * Holds the fixed command APDUs for an Identive reader and builds transparent transceive frames
 * around caller data; nothing here sends or parses replies. Every getter except activateLayer3
 * returns the shared static array itself. A caller that writes into it changes that command for
 * every later call.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.identive_cloud.apdu;

import com.evlavel.helper.helpers.ByteHelper;

public class IdentiveTransparentSessionCommands
{
    private final static byte[] GET_PICC_CARD_INFO_CMD = new byte[] {(byte)0xFF, (byte)0xCC, (byte)0x00, (byte)0x00, (byte)0x01, (byte)0xDA};
    private final static byte[] GET_ATS_CMD = new byte[] {(byte)0xFF, (byte)0xCC, (byte)0x00, (byte)0x00, (byte)0x01, (byte)0x93};
    private final static byte[] RF_ON_CMD = new byte[] {(byte)0xFF, (byte)0xCC, (byte)0x00, (byte)0x00, (byte)0x02, (byte)0x96, (byte)0x01};
    private final static byte[] RF_OFF_CMD = new byte[] {(byte)0xFF, (byte)0xCC, (byte)0x00, (byte)0x00, (byte)0x02, (byte)0x96, (byte)0x00};
    private static final byte[] TRANSCEIVE_TRANSPARENT_LAYER3_CMD = new byte [] {(byte)0xFF, (byte)0xEF, (byte)0x01, (byte)0x00};
    private static final byte[] TRANSCEIVE_TRANSPARENT_LAYER4_CMD = new byte [] {(byte)0xFF, (byte)0xFE, (byte)0x00, (byte)0x00};
    private static final byte[] SWITCH_TO_LAYER3_CMD = new byte[]{(byte)0xFF, (byte)0xF8, (byte)0x01, (byte)0x00,  (byte)0x00};
    private static final byte[] SWITCH_TO_LAYER4_CMD = new byte[]{(byte)0xFF, (byte)0xF8, (byte)0x00, (byte)0x00,  (byte)0x00};
    private static final byte[] GET_READER_INFO_CMD = new byte[] {(byte)0xFF, (byte)0xCC, (byte)0x00, (byte)0x00, (byte)0x01, (byte)0x1E};
            
    /**
     * The frame is the four-byte header, one length byte, the data and a trailing 0x00. Layer 4
     * with data 01 02 03 gives FF FE 00 00 03 01 02 03 00. The length is cast to a byte, so more
     * than 255 data bytes wrap around.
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
    
    public static byte[] activateLayer3()
    {
        // Unlike the other getters, this builds a new one-byte array on each call.
        return new byte[]{(byte)0x26};
    }
    
    public static byte[] switch2Layer3()
    {
        return SWITCH_TO_LAYER3_CMD;
    }
    
    public static byte[] switch2Layer4()
    {
        return SWITCH_TO_LAYER4_CMD;
    }
    
    public static byte[] turnRfOnCommand()
    {
        return RF_ON_CMD;
    }
    
    public static byte[] turnRfOffCommand()
    {
        return RF_OFF_CMD;
    }
    
    public static byte[] getPiccCardInfoCmd()
    {
        return GET_PICC_CARD_INFO_CMD;
    }
    
    public static byte[] getAtsCmd()
    {
        return GET_ATS_CMD;
    }
    
    public static byte[] getReaderInfoCmd()
    {
        return GET_READER_INFO_CMD;
    }
}
