/*
 * Handles Ultralight card security. This covers TDEA mutual authentication, either through the SAM
 * or with a key held in memory, key changes, MAC generation on the SAM, and setting the
 * authentication start address and access rights. prePersonalize derives a 16-byte per-card key by
 * CMAC-style diversification, computed either by the SAM in offline mode or locally with
 * TDEAHelper. It writes the key version into the low bits of the first key half and stores the
 * result with changePiccKeyTdea. getK12 supplies the subkeys that both derivations need, and all
 * card traffic goes through the PICC manager.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.helper.helpers.crypto.TDEAHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.ultralight.PiccManagerUltralight;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.ultralight.UltralightException;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

import java.util.Arrays;

public class CommunicationManagerUltralight {

    private final SamManager samManager;
    private final PiccManagerUltralight piccManagerUltralight;
    private static Logger LOGGER;

    public CommunicationManagerUltralight(SamManager samManager, PiccManagerUltralight piccManagerUltralight) {
        this.samManager = samManager;
        this.piccManagerUltralight = piccManagerUltralight;
    }

    /**
     * The PICC manager is checked first, so it decides which exception is thrown when both
     * managers are null.
     */
    private void checkManagers() throws UltralightException, SamException {
        if (piccManagerUltralight == null) {
            throw new UltralightException("PICC manager is not defined!");
        } else if (samManager == null) {
            throw new SamException("SAM manager is not defined!");
        }

    }

    /**
     * In the SAM-driven variant, the card's challenge minus its first byte goes to the SAM with
     * the key entry and diversification input. The SAM's reply is sent as part 2, and the card's
     * answer, again minus its first byte, goes to SAM part 2. For example, 17 bytes of response
     * data pass bytes 1 to 16 onward.
     */
    public void authenticatePiccTdea(byte keyNumberOnSam,  byte keyVersionOnSam, byte[] diversificationInput) throws UltralightException, SamException, NfcReaderCommunicationException, Exception {
        ReaderResponse piccResponse = piccManagerUltralight.authenticatePart1();
        byte[] samResponse = samManager.authenticateUltralightPicc(false, keyNumberOnSam, keyVersionOnSam, ByteHelper.subArray(piccResponse.getResponseData(), 1, piccResponse.getResponseData().length - 1), diversificationInput, true);
        piccResponse = piccManagerUltralight.authenticatePart2(samResponse);
        samResponse = samManager.authenticateUltralightPiccPart2(ByteHelper.subArray(piccResponse.getResponseData(), 1, piccResponse.getResponseData().length - 1));
        LOGGER.debug("Authenticated!");
    }

    /**
     * In the local variant, the exchange continues only if the APDU status is 90 00 and the reader
     * gave either no extra status or 00 90 00. Otherwise it throws with both values in hex.
     */
    public void authenticatePiccTdea(byte[] key) throws UltralightException, NfcReaderCommunicationException, Exception {
        ReaderResponse piccResponse = piccManagerUltralight.authenticatePart1();
        if (Arrays.equals(piccResponse.getApduResponse(), new byte[]{(byte) 0x90, 0x00}) &&
                (piccResponse.getReaderResponse() == null || Arrays.equals(piccResponse.getReaderResponse(), new byte[]{0x00, (byte) 0x90, 0x00}))) {

            // expand a two-key 3DES key to three keys (K1 K2 K1)
            if (key.length == 16) {
                key = ByteHelper.concat(key, ByteHelper.subArray(key, 0, 8));
            }

            // The card's reply after its first byte is decrypted to randomB. Rotating randomB left
            // and prefixing a fresh random of the same length builds the answer; two 8-byte halves
            // give 16 bytes.
            byte[] randomB = TDEAHelper.decrypt(ByteHelper.subArray(piccResponse.getResponseData(), 1, piccResponse.getResponseData().length - 1), key);
            byte[] randomBcrtica = ByteHelper.rotLeft(randomB);
            byte[] randomA = ByteHelper.randomByteArray(randomB.length);
            byte[] randomAB = ByteHelper.concat(randomA, randomBcrtica);

            // The card's encrypted challenge is passed as the third argument, chaining this
            // message onto the card's previous one.
            byte[] encryptedRndAb = TDEAHelper.encrypt(randomAB, key, ByteHelper.subArray(piccResponse.getResponseData(), 1, piccResponse.getResponseData().length - 1));
            piccResponse = piccManagerUltralight.authenticatePart2(encryptedRndAb);
            // Bytes 8 to 15 of what was sent become the IV for decrypting the card's answer; for a
            // 16-byte message this is its last block.
            byte[] iV = ByteHelper.subArray(encryptedRndAb, 8, 8);
            // The card should return randomA rotated left, so rotating right and comparing shows
            // whether the card holds the same key.
            byte[] recvRandomA = ByteHelper.rotRight(TDEAHelper.decrypt(ByteHelper.subArray(piccResponse.getResponseData(), 1, piccResponse.getResponseData().length - 1), key, iV));

            if (!Arrays.equals(randomA, recvRandomA)) {
                throw new UltralightException("Received and calculated random number are not the same!");
            } else {
                LOGGER.debug("Authentication with key: " + piccResponse.getNativeResponse());
                return;
            }
        } else {
            throw new UltralightException("Authentication part 1 failed. Response: " + ByteHelper.byteArrayToHexString(piccResponse.getApduResponse()) + " | reader response: " + ByteHelper.byteArrayToHexString(piccResponse.getReaderResponse()));
        }
    }

    /**
     * The key is written as given; prePersonalize passes the 16-byte kd1 followed by kd2.
     */
    public void changePiccKeyTdea(byte[] key) throws UltralightException, NfcReaderCommunicationException, Exception {

        piccManagerUltralight.changePiccKeyTdea(key);
        LOGGER.debug("Authentication key changed.");
    }

    public byte[] getCmacOffline(byte macSize, byte keyNumberOnSam, byte keyVersionOnSam, boolean mfpTruncate, byte[] diversificationInput, byte[] inputData) throws SamException, NfcReaderCommunicationException, Exception {
        return getCmac(macSize, keyNumberOnSam, keyVersionOnSam, mfpTruncate, inputData);
    }

    /**
     * The SAM is fed 255-byte slices with the first flag false, and those results are discarded.
     * The remainder is then sent with the flag true, and that MAC is returned. For 600 bytes the
     * calls are 255, 255 and then 90 bytes. An input of exactly 255 bytes, or an empty array,
     * skips the loop and makes a single call.
     */
    public byte[] getCmac(byte macSize, byte keyNumberOnSam, byte keyVersionOnSam, boolean mfpTruncate, byte[] inputData) throws SamException, NfcReaderCommunicationException, Exception {
        while (inputData.length > 255) {
            samManager.generateMac(false, mfpTruncate, macSize, ByteHelper.subArray(inputData, 0, 255));
            inputData = ByteHelper.subArray(inputData, 255, inputData.length - 255);
        }

        return samManager.generateMac(true, mfpTruncate, macSize, inputData);
    }

    public void setAuthProperties(byte authAddress, boolean restrictWriteOnly) throws UltralightException, SamException, NfcReaderCommunicationException, Exception {
        piccManagerUltralight.setAuthenticatedAccessRights(restrictWriteOnly);
        piccManagerUltralight.setAuthenticationStartingAddress(authAddress);
    }




    /**
     * In the SAM variant, the key entry is first activated for offline use. Offline encryption
     * then handles both the zero block that seeds the subkeys and the two diversification blocks.
     * Only the first 8 bytes of the encrypted zero block go to getK12.
     */
    public void prePersonalize(byte keyNumberOnSam,  byte keyVersionOnSam, byte[] diversificationInput) throws UltralightException, SamException, NfcReaderCommunicationException, Exception {

        samManager.activateOffline(keyNumberOnSam, keyVersionOnSam, null);

        byte[] ciph0 = ByteHelper.subArray(samManager.encryptOffline(ByteHelper.hexStringToByteArray("00000000000000000000000000000000"), true), 0, 8);

        byte[][] k12 = getK12(ciph0);

        // Each diversification block is a one-byte prefix plus the input. When the length is not a
        // multiple of 16, it is padded with 0x80 and zeros up to the next multiple. A 7-byte input
        // gives 8 bytes, so 0x80 and 7 zeros are added to reach 16. A 15-byte input already gives
        // 16 bytes and is not padded.
        byte[] divInput1 = ByteHelper.concat(new byte[]{0x21}, diversificationInput);
        boolean padding1 = false;
        if (divInput1.length % 16 != 0) {
            divInput1 = ByteHelper.concat(divInput1, new byte[]{(byte) 0x80}, new byte[15 - divInput1.length % 16]);
            padding1 = true;
        }

        byte[] divInput2 = ByteHelper.concat(new byte[]{0x22}, diversificationInput);
        boolean padding2 = false;
        if (divInput2.length % 16 != 0) {
            divInput2 = ByteHelper.concat(divInput2, new byte[]{(byte) 0x80}, new byte[15 - divInput2.length % 16]);
            padding2 = true;
        }

        // From here on only the first 16 bytes are used, split into two 8-byte halves.
        byte[] divPadd1FirstHalf = ByteHelper.subArray(divInput1, 0, 8);
        byte[] divPadd1SecondHalf = ByteHelper.subArray(divInput1, 8, 8);

        byte[] divPadd2FirstHalf = ByteHelper.subArray(divInput2, 0, 8);
        byte[] divPadd2SecondHalf = ByteHelper.subArray(divInput2, 8, 8);

        // The second half is XORed with K2 when padding was added and with K1 when the block was
        // already full.
        if (padding1) {
            divPadd1SecondHalf = ByteHelper.xorArrays(divPadd1SecondHalf, k12[1]);
        } else {
            divPadd1SecondHalf = ByteHelper.xorArrays(divPadd1SecondHalf, k12[0]);
        }

        if (padding2) {
            divPadd2SecondHalf = ByteHelper.xorArrays(divPadd2SecondHalf, k12[1]);
        } else {
            divPadd2SecondHalf = ByteHelper.xorArrays(divPadd2SecondHalf, k12[0]);
        }

        divInput1 = ByteHelper.concat(divPadd1FirstHalf, divPadd1SecondHalf);
        divInput2 = ByteHelper.concat(divPadd2FirstHalf, divPadd2SecondHalf);

        byte[] encDivInput1 = samManager.encryptOffline(divInput1, true);
        byte[] encDivInput2 = samManager.encryptOffline(divInput2, true);

        // The last 8 bytes of each encryption become the two key halves.
        byte[] kd1 = ByteHelper.subArray(encDivInput1, encDivInput1.length - 8, 8);
        byte[] kd2 = ByteHelper.subArray(encDivInput2, encDivInput2.length - 8, 8);

        // encode the key version into the parity bits of the first key half
        byte mask = (byte) 0b10000000;
        // Bit 7 of the version goes into the low bit of kd1[0], bit 6 into kd1[1], and so on down
        // to bit 0 in kd1[7]. For example, version 0xA0 sets the low bits of kd1[0] and kd1[2] and
        // clears the rest.
        for (int i = 0; i < 8; i++) {
            if ((keyVersionOnSam & mask) == (byte) 0x00) {
                kd1[i] = (byte) (kd1[i] & 0b11111110);
            } else {
                kd1[i] = (byte) (kd1[i] | 0b00000001);
            }
            // Masking with 0xFF before the shift stops sign extension; without it, 0x80 would
            // become 0xC0 instead of 0x40.
            mask = (byte) ((mask & 0xFF) >>> 1);
        }

        byte[] kdx = ByteHelper.concat(kd1, kd2);

        LOGGER.debug("Diversified key calculated.");
        changePiccKeyTdea(kdx);
    }

    /**
     * This does the same as the SAM variant, but TDEAHelper encrypts with the given key and the
     * zero block is 8 bytes.
     */
    public void prePersonalize(byte[] key, byte keyVersion, byte[] diversificationInput) throws UltralightException, SamException, NfcReaderCommunicationException, Exception {

        byte[] ciph0 =TDEAHelper.encrypt(ByteHelper.hexStringToByteArray("0000000000000000"), key);

        byte[][] k12 = getK12(ciph0);

        byte[] divInput1 = ByteHelper.concat(new byte[]{0x21}, diversificationInput);
        boolean padding1 = false;
        if (divInput1.length % 16 != 0) {
            divInput1 = ByteHelper.concat(divInput1, new byte[]{(byte) 0x80}, new byte[15 - divInput1.length % 16]);
            padding1 = true;
        }

        byte[] divInput2 = ByteHelper.concat(new byte[]{0x22}, diversificationInput);
        boolean padding2 = false;
        if (divInput2.length % 16 != 0) {
            divInput2 = ByteHelper.concat(divInput2, new byte[]{(byte) 0x80}, new byte[15 - divInput2.length % 16]);
            padding2 = true;
        }

        byte[] divPadd1FirstHalf = ByteHelper.subArray(divInput1, 0, 8);
        byte[] divPadd1SecondHalf = ByteHelper.subArray(divInput1, 8, 8);

        byte[] divPadd2FirstHalf = ByteHelper.subArray(divInput2, 0, 8);
        byte[] divPadd2SecondHalf = ByteHelper.subArray(divInput2, 8, 8);

        if (padding1) {
            divPadd1SecondHalf = ByteHelper.xorArrays(divPadd1SecondHalf, k12[1]);
        } else {
            divPadd1SecondHalf = ByteHelper.xorArrays(divPadd1SecondHalf, k12[0]);
        }

        if (padding2) {
            divPadd2SecondHalf = ByteHelper.xorArrays(divPadd2SecondHalf, k12[1]);
        } else {
            divPadd2SecondHalf = ByteHelper.xorArrays(divPadd2SecondHalf, k12[0]);
        }

        divInput1 = ByteHelper.concat(divPadd1FirstHalf, divPadd1SecondHalf);
        divInput2 = ByteHelper.concat(divPadd2FirstHalf, divPadd2SecondHalf);

        byte[] encDivInput1 = TDEAHelper.encrypt(divInput1, key);
        byte[] encDivInput2 = TDEAHelper.encrypt(divInput2, key);

        byte[] kd1 = ByteHelper.subArray(encDivInput1, encDivInput1.length - 8, 8);
        byte[] kd2 = ByteHelper.subArray(encDivInput2, encDivInput2.length - 8, 8);

        // encode the key version into the parity bits of the first key half
        byte mask = (byte) 0b10000000;
        for (int i = 0; i < 8; i++) {
            if ((keyVersion & mask) == (byte) 0x00) {
                kd1[i] = (byte) (kd1[i] & 0b11111110);
            } else {
                kd1[i] = (byte) (kd1[i] | 0b00000001);
            }
            mask = (byte) ((mask & 0xFF) >>> 1);
        }

        byte[] kdx = ByteHelper.concat(kd1, kd2);

        LOGGER.debug("Diversified key calculated.");
        LOGGER.debug("expected for card: FA0EC892C296F89CB4CC1E54860AE222");
        changePiccKeyTdea(kdx);
    }

    // derives the CMAC subkeys K1 and K2 from the encrypted zero block
    private byte[][] getK12(byte[] ciph0) {

        byte[] mask = ByteHelper.hexStringToByteArray("000000000000001b");

        // The 8 bytes are shifted left one bit as a long, and if the top bit fell out the last
        // byte is XORed with 0x1b. For example, 80 00 00 00 00 00 00 01 becomes 00 00 00 00 00 00
        // 00 19. K2 repeats this step on K1.
        byte[] k1 = ByteHelper.longToBytes(ByteHelper.bytesToLong(ciph0, 0) << 1);
        if ((byte) (ciph0[0] & (byte) 0b10000000) == (byte) 0b10000000) {
            k1[7] ^= 0x1b;
        }

        byte[] k2 = ByteHelper.longToBytes(ByteHelper.bytesToLong(k1, 0) << 1);
        if ((byte) (k1[0] & (byte) 0b10000000) == (byte) 0b10000000) {
            k2[7] ^= 0x1b;
        }
        return new byte[][]{k1, k2};
    }
}
