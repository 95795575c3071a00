/*
 * Holds the parameters of the card currently in the field and classifies its type. parseAts fills
 * T0, TA, TB, TC and the historical bytes from an ATS frame. setSak supplies the SAK.
 * getCurrentCardType then combines the SAK with the historical bytes, so both must be set before
 * it gives a meaningful answer.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers;

import com.evlavel.helper.helpers.ByteHelper;

import java.util.Arrays;

public class CardProperties {

    public enum CardType {
        MIFARE_CLASSIC_MINI,
        MIFARE_CLASSIC,
        MIFARE_PLUS_S_SL0,
        MIFARE_PLUS_S_SL1,
        MIFARE_PLUS_S_SL2,
        MIFARE_PLUS_S_SL3,
        MIFARE_PLUS_X_SL0,
        MIFARE_PLUS_X_SL1,
        MIFARE_PLUS_X_SL2,
        MIFARE_PLUS_X_SL3,
        MIFARE_ULTRALIGHT,
        MIFARE_ULTRALIGHT_C,
        MIFARE_DESFIRE,
        NONE
    }

    private byte t0;
    private byte ta;
    private byte tb;
    private byte tc;
    /**
     * The default 0xFF has bit 0x02 set, so getCurrentCardType returns NONE until setSak stores a
     * real value.
     */
    private byte sak = (byte)0xFF;
    private byte[] historicalBytes;
    private byte[] uId;

    /**
     *
     *
     * T0
     * TA(1)
     * TB(1)
     * TC(1)
     * [historical bytes]
     * */
    public void parseAts(byte[] ats){
        // the first byte is skipped, T0 starts at index 1
        int index = 1;
        // A frame shorter than five bytes leaves every field as it was. A frame of exactly five
        // bytes sets T0 to TC but no historical bytes.
        if (ats.length < 5)
            return;

        this.t0 = ats[index++];
        this.ta = ats[index++];
        this.tb = ats[index++];
        this.tc = ats[index++];

        // historical bytes are only kept if the first one is not 0x00, 0x10 or 0x80
         if (ats.length > 5 && ats[5] != 0x00){
             if(ats[5] != 0x10){
                 // ats[5] is promoted to int with sign extension, so a byte of 0x80 compares equal
                 // to 0xFFFFFF80.
                 if(ats[5] != 0xFFFFFF80) {
                     // This starts at index 5 and takes ats.length - 5 bytes, which copies every
                     // remaining byte to the end of the frame.
                     this.historicalBytes = ByteHelper.subArray(ats, index, ats.length - 5);
                 }
             }

        }
    }

    /**
     * First, masks are applied to the SAK values to filter unnecessary bits.
     * Then, only the bits which are important for each unique combination are compared with the XOR (^) operation.
     * @return cardType
     */
    public CardType getCurrentCardType() {

        // The branches are tested in order and the first match wins, so moving one can change the
        // result for SAK values that satisfy several masks.
        if (((sak & 0x02) > 0)) { // if this bit is set, it is not a valid card type
            return CardType.NONE;
        }
        else if ((sak & 0x1b ^ 0x09) == 0) {
            return CardType.MIFARE_CLASSIC_MINI;
        }
        else if ((sak & 0x1b ^ 0x19) == 0 || (sak & 0x2b ^ 0x8) == 0 && historicalBytes == null){
            return CardType.MIFARE_CLASSIC;
        }
        else if ((sak & 0x2b ^ 0x8) == 0 && Arrays.equals(historicalBytes, ByteHelper.hexStringToByteArray("C1052F2F0035C7"))) {
            return CardType.MIFARE_PLUS_S_SL1;
        }
        else if ((sak & 0x1a ^ 0x10) == 0) {
            return CardType.MIFARE_PLUS_S_SL2;
        }
        else if ((sak & 0x3a ^ 0x20) == 0 && Arrays.equals(ByteHelper.maskArray(historicalBytes, 0x67), ByteHelper.hexStringToByteArray("C10500000035C7"))) {
            return CardType.MIFARE_PLUS_S_SL3;
        }
        else if ((sak & 0x2b ^ 0x8) == 0 && Arrays.equals(historicalBytes, ByteHelper.hexStringToByteArray("C1052F2F01BCD6"))) {
            return CardType.MIFARE_PLUS_X_SL1;
        }
        else if ((sak & 0x1a ^ 0x11) == 0) {
            return CardType.MIFARE_PLUS_X_SL2;
        }
        else if ((sak & 0x3a ^ 0x20) == 0 && Arrays.equals(ByteHelper.maskArray(historicalBytes, 0x67), ByteHelper.hexStringToByteArray("C015000001BCD6"))) {
            return CardType.MIFARE_PLUS_X_SL3;
        }
        else if ((sak & 0x3b) == 0) {
            return CardType.MIFARE_ULTRALIGHT;
        }
        else if ((sak & 0x3a ^ 0x20) == 0 && historicalBytes == null) {
            return CardType.MIFARE_DESFIRE;
        } else {
            return CardType.NONE;
        }
    }

    public byte getSak() {
        return sak;
    }

    public void setSak(byte sak) {
        this.sak = sak;
    }

    public byte[] getHistoricalBytes() {
        return historicalBytes;
    }

    public void setHistoricalBytes(byte[] historicalBytes) {
        this.historicalBytes = historicalBytes;
    }

    public byte[] getuId() {
        return uId;
    }

    public void setuId(byte[] uId) {
        this.uId = uId;
    }

    public byte getT0() {
        return t0;
    }

    public void setT0(byte t0) {
        this.t0 = t0;
    }

    public byte getTa() {
        return ta;
    }

    public void setTa(byte ta) {
        this.ta = ta;
    }

    public byte getTb() {
        return tb;
    }

    public void setTb(byte tb) {
        this.tb = tb;
    }

    public byte getTc() {
        return tc;
    }

    public void setTc(byte tc) {
        this.tc = tc;
    }
}
