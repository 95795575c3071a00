/*
 * Builds the reader's transparent-session command APDUs. Fixed commands are returned as shared
 * constant arrays, which callers must not modify. Card commands are wrapped by appending a length
 * byte and the data to a fixed transceive prefix, then patching Lc.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.acs.apdu;

import com.evlavel.helper.helpers.ByteHelper;

public class AcsReaderTransparentSessionCommands {

    private static final byte[] START_TRANSPARENT_SESSION_CMD = new byte[]{(byte)0xFF, (byte)0xC2, 0x00, 0x00, 0x02, (byte)0x81, 0x00};
    private static final byte[] END_TRANSPARENT_SESSION_CMD = new byte[]{(byte)0xFF, (byte)0xC2, 0x00, 0x00, 0x02, (byte)0x82, 0x00};
    private static final byte[] RF_ON_CMD = new byte[]{(byte)0xFF, (byte)0xC2, 0x00, 0x00, 0x02, (byte)0x83, 0x00};
    private static final byte[] RF_OFF_CMD = new byte[]{(byte)0xFF, (byte)0xC2, 0x00, 0x00, 0x02, (byte)0x84, 0x00};
    
    private static final byte[] TRANSMIT_TRANSPARENT_CMD = new byte[]{(byte)0xFF, (byte)0xC2, 0x00, 0x01, 0x00, (byte)0x93};
    private static final byte[] RECEIVE_TRANSPARENT_CMD = new byte[]{(byte)0xFF, (byte)0xC2, 0x00, 0x01, 0x00, (byte)0x94};
    /**
     * The prefix for wrapping card commands; transceiveTransparentCommand appends a length byte
     * and the payload.
     */
    private static final byte[] TRANSCEIVE_TRANSPARENT_CMD = new byte[]{(byte)0xFF, (byte)0xC2, 0x00, 0x01, 0x00,  (byte)0x5F, (byte)0x46, 0x04, 0x00, 0x00, (byte)0x58,(byte) 0x70,(byte) 0x95};
    
    /**
     * The two activation commands differ only in their last byte.
     */
    private static final byte[] ACTIVATE_LAYER3_CMD = new byte[]{(byte)0xFF, (byte)0xC2, 0x00, 0x02, 0x04, (byte)0x8F, 0x02, 0x00, (byte)0x03};
    private static final byte[] ACTIVATE_LAYER4_CMD = new byte[]{(byte)0xFF, (byte)0xC2, 0x00, 0x02, 0x04, (byte)0x8F, 0x02, 0x00, (byte)0x04};
    
    /**
     * Not sent on its own; AcsReader wraps it with transceiveTransparentCommand.
     */
    private static final byte[] GET_VERSION_EV1_CMD = new byte[]{(byte)0x60, 0x00};
    
    public static byte[]startTransparentSessionCommand(){
        return START_TRANSPARENT_SESSION_CMD;
    }
    
    public static byte[]endTransparentSessionCommand(){
        return END_TRANSPARENT_SESSION_CMD;
    }
    
    public static byte[]turnRfOnCommand(){
        return RF_ON_CMD;
    }
    
    public static byte[]turnRfOffCommand(){
        return RF_OFF_CMD;
    }
    
    public static byte[]transceiveTransparentCommand(byte[] data){
        // For 2 data bytes the result is 13 + 1 + 2 = 16 bytes, and Lc becomes 11, which is 16
        // minus the 5-byte header. Lc has to fit in one byte, so the data can be at most 246
        // bytes.
        byte[] cmd = ByteHelper.concat(TRANSCEIVE_TRANSPARENT_CMD, new byte[]{(byte)data.length}, data);
        
        // Lc covers the fixed header after byte 4 plus the data length byte and the data
        cmd[4] = (byte)(data.length+9);
        return cmd;
    }
    
    public static byte[]activateLayer3(){
        return ACTIVATE_LAYER3_CMD;
    }
    
    public static byte[]activateLayer4(){
        return ACTIVATE_LAYER4_CMD;
    }
    
    public static byte[]getVersionEv1Command(){
        return GET_VERSION_EV1_CMD;
    }
    

}
