/*
 * Parses a reader reply to a transparent command. The reply must start with a C0 object that holds
 * the reader status, then carries a run of one-byte-tag, one-byte-length objects, and ends with
 * two status bytes. Each tag the code knows fills its own field, and unknown tags are skipped. The
 * protocol layer passed in changes how the 0x97 card-data object is split.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.acs;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderGlobals;

import java.io.IOException;

public class BerTlvResponse {

    /**
     * The value of the leading C0 object.
     */
    byte[] readerResponseStatus;
    /**
     * The last two bytes of the whole reply.
     */
    byte[] responseStatus;
    /**
     * The first two value bytes of 0x97, filled only at layer 4.
     */
    byte[] responseReceivedHeader;
    byte responseReceivedDataStatus;
    /**
     * Written by 0x8F, 0x97 or 5F 51. If more than one is present, the last one parsed wins.
     */
    byte[] responseReceivedData;
    /**
     * The last two value bytes of 0x97, filled only at layer 4.
     */
    byte[] crc;
    byte validBits;
    byte[] controllerStatus;

    public BerTlvResponse(byte[] berTlv, ReaderGlobals.ReaderState protocolLayer) throws Exception {
        this.parse(berTlv, protocolLayer);
    }

    public void parse(byte[] berTlv, ReaderGlobals.ReaderState protocolLayer) throws Exception {
        byte b;
        byte length;

        // Any other first byte raises an IOException, so the input must hold at least one byte.
        if (berTlv[0] == (byte)0xC0) {
            this.readerResponseStatus = ByteHelper.subArray(berTlv, 2, berTlv[1]);
            // The index points at the last byte of the C0 value. Each loop step pre-increments
            // before reading a tag, and each case leaves the index on the last byte it consumed.
            // For example, with C0 03 00 90 00 92 01 00 90 00, the index starts at 4, the tag 92
            // is read at 5, validBits comes from 7, and the loop stops because 7 < 7 is false.
            int index = berTlv[1] + 1;

            // The stop bound keeps the final two status bytes out of the object walk.
            while (index < (berTlv.length - 3)) {
                b = (byte) berTlv[++index];
                switch (b) {
                    // Exactly one value byte is kept, whatever the length byte says.
                    case (byte)0x8F:
                        length = berTlv[++index];
                        this.responseReceivedData = new byte[1];
                        this.responseReceivedData[0] = berTlv[++index];
                        break;

                    case (byte)0x92:
                        length = berTlv[++index];
                        this.validBits = berTlv[++index];
                        break;

                    case (byte)0x96:
                        length = berTlv[++index];
                        this.controllerStatus = ByteHelper.subArray(berTlv, ++index, length);
                        // Moves the index onto the last value byte, following the rule for each
                        // case.
                        index = index + length - 1;
                        break;

                    case (byte)0x97:
                        length = berTlv[++index];
                        // At layer 4 the value is laid out as 2 header bytes, 1 status byte,
                        // length−5 data bytes and 2 CRC bytes. For example, a length of 8 gives 3
                        // data bytes at value offsets 3 to 5 and the CRC at 6 to 7.
                        if (protocolLayer == ReaderGlobals.ReaderState.ACTIVATED_LAYER4) {
                            this.responseReceivedHeader = ByteHelper.subArray(berTlv, ++index, 2);
                            index = index + 2;
                        }
                        this.responseReceivedDataStatus = berTlv[index];
                        if (protocolLayer == ReaderGlobals.ReaderState.ACTIVATED_LAYER4) {
                            this.responseReceivedData = ByteHelper.subArray(berTlv, ++index, length - 5);
                            index = index + length - 5;
                            this.crc = ByteHelper.subArray(berTlv, index, 2);
                            index = index + 1;
                        }
                        else {
                            // Outside layer 4 the whole value becomes the data.
                            this.responseReceivedData = ByteHelper.subArray(berTlv, ++index, length);
                            index = index + length - 1;
                        }
                        break;

                    case (byte)0x5F:
                        b = (byte) berTlv[++index];
                        // Only the two-byte tag 5F 51 is accepted; any other 5F tag aborts the
                        // parse. The length byte is prepended to the data.
                        if (b == (byte)0x51) {
                            length = berTlv[++index];
                            this.responseReceivedData = ByteHelper.concat(new byte[]{length}, ByteHelper.subArray(berTlv, ++index, (length-1)));
                            index = index + length - 1;
                        }
                        else {
                            throw new IOException("Error by parsing BER - TLV response.");
                        }
                        break;

                    default:
                        // Skips an unknown object by reading its one-byte length and jumping past
                        // the value.
                        b = (byte) berTlv[++index];
                        index = index + b;
                        break;
                }

            }

            this.responseStatus = ByteHelper.subArray(berTlv, (berTlv.length - 2), 2);

        } 
        else{
            throw new IOException("Wrong format.");
        }

    }

    public byte[] getResponseStatus() {
        return responseStatus;
    }

    public byte[] getResponseReceivedHeader() {
        return responseReceivedHeader;
    }

    public byte getResponseReceivedDataStatus() {
        return responseReceivedDataStatus;
    }

    public byte[] getResponseReceivedData() {
        return responseReceivedData;
    }

    public byte[] getReaderResponseStatus() {
        return readerResponseStatus;
    }

    public byte[] getCrc() {
        return crc;
    }

    public byte getValidBits() {
        return validBits;
    }

    public byte[] getControllerStatus() {
        return controllerStatus;
    }

   
}
