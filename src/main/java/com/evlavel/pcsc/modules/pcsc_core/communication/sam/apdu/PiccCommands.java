/*
 * Builds the SAM command APDUs used during card operations: authentication, key change, secure
 * messaging, MAC generation and checking, combined read and write, transaction MAC file creation
 * and reader ID commit. Every method is static and stateless and returns a new byte array laid out
 * as in ISO 7816-4: class and instruction, then P1, P2, a one-byte Lc, the data and usually a 0x00
 * Le byte. Multi-step exchanges are split into a part-1 builder that takes the card challenge and
 * a part-2 builder that wraps the card's answer, so callers must send them in that order. Several
 * builders mark chained frames with 0xAF in P1 or P2, and 0x00 on the last frame.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFireBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement.KeyManagerProperties;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire.SecureMessaging;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.mfplus.MfPlusPiccAuthentication;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.mfplus.MfPlusPiccDataManager;

public class PiccCommands {
    /**
     * Each constant holds the class byte 0x80 followed by the instruction byte; the builders
     * append the rest of the header.
     */
    private static final byte[] AUTHENTICATE_MFPLUS_CMD = new byte[]{(byte) 0x80, (byte) 0xA3};
    private static final byte[] AUTHENTICATE_DESFIRE_CMD = new byte[]{(byte) 0x80, (byte) 0x0A};
    private static final byte[] AUTHENTICATE_DESFIRE_AV2_CMD = new byte[]{(byte) 0x80, (byte) 0x0D};
    private static final byte[] CHANGE_KEY_DESFIRE_CMD = new byte[]{(byte) 0x80, (byte) 0xC4};
    private static final byte[] CHAGE_KEY_MFPLUS_CMD = new byte[]{(byte) 0x80, (byte) 0x35};
    private static final byte[] APPLY_SECURE_MESSAGING = new byte[]{(byte) 0x80, (byte) 0xAE};
    private static final byte[] REMOVE_SECURE_MESSAGING = new byte[]{(byte) 0x80, (byte) 0xAD};
    private static final byte[] COMBINED_READ_CMD = new byte[]{(byte) 0x80, (byte) 0x33};
    private static final byte[] COMBINED_WRITE_CMD = new byte[]{(byte) 0x80, (byte) 0x34};
    private static final byte[] VERIFY_MAC_CMD = new byte[]{(byte) 0x80, (byte) 0x5C};
    private static final byte[] GENERATE_MAC_CMD = new byte[]{(byte) 0x80, (byte) 0x7C};
    private static final byte[] CREATE_TRANSACTIONMAC_FILE_CMD = new byte[]{(byte) 0x80, (byte) 0xC6};
    /**
     * Unlike the other constants this one already holds P1 and P2, both 0x00, so its builders
     * append only Lc, the data and Le.
     */
    private static final byte[] COMMIT_READER_ID_CMD = new byte[]{(byte) 0x80, (byte) 0x36, (byte) 0x00, (byte) 0x00};


    public static byte[] authenticateMfPlusApduCommand(byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge, byte[] diversificationInput, boolean authenticateFirst, MfPlusPiccAuthentication.SecureLevel secureLevel) {
        byte[] cmd;

        if (diversificationInput == null) {
            // P1 puts the secure level value in bits 2 and up and sets bit 1 for a non-first
            // authentication; for example, a level value of 1 with authenticateFirst false gives 4
            // + 2 = 0x06.
            byte p1 = (byte) ((secureLevel.getValue() << 2) + ((authenticateFirst ? 0 : 0x01) << 1));
            // Lc is fixed at 0x12 (18) rather than computed, so it matches only when the two key
            // bytes plus piccChallenge total 18 bytes, that is a 16-byte challenge.
            cmd = ByteHelper.concat(AUTHENTICATE_MFPLUS_CMD, new byte[]{p1, 0x00, (byte) 0x12, keyEntryNumber, keyEntryVersion}, piccChallenge, new byte[]{0x00});
        } else {
            // Bit 0 of P1 is added to flag the appended diversification input, so the earlier
            // example becomes 0x07, and Lc grows by its length.
            byte p1 = (byte) ((secureLevel.getValue() << 2) + ((authenticateFirst ? 0 : 0x01) << 1) + 0x01);
            byte lc = (byte) (0x12 + diversificationInput.length);
            cmd = ByteHelper.concat(AUTHENTICATE_MFPLUS_CMD, new byte[]{p1, 0x00, lc, keyEntryNumber, keyEntryVersion}, piccChallenge, diversificationInput, new byte[]{0x00});
        }
        return cmd;
    }

    public static byte[] authenticateMfPlusPart2ApduCommand(byte[] piccResponse) {
        return ByteHelper.concat(AUTHENTICATE_MFPLUS_CMD, new byte[]{0x00, 0x00, (byte) piccResponse.length}, piccResponse, new byte[]{0x00});
    }

    public static byte[] authenticateDesFireEv2Command(boolean samAv3Support, boolean ev2Enabled, byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge, byte[] diversificationInput, boolean authenticateFirst) {
        // P1 sets bit 7 only when both ev2Enabled and samAv3Support are true, bit 6 for a
        // non-first authentication, and bits 4 and 0 together when diversification input is given;
        // all true with a non-first call gives 0x80 + 0x40 + 0x10 + 0x01 = 0xD1.
        byte p1 = (byte) ((ev2Enabled && samAv3Support ? 0x80 : 0x00) + ((authenticateFirst ? 0 : 0x01) << 6) + 0x00  //p0 is set to 0
                + ((diversificationInput != null ? 1 : 0) << 4) + (diversificationInput != null ? 1 : 0));//lenc, lenc
        byte[] cmd;
        byte lc;
        byte[] keyNumberArrayPart;
        // With the combined flags the data carries an extra 0x00 byte after the key number and
        // version, which is why Lc adds 3 instead of 2.
        if (ev2Enabled && samAv3Support) {
            lc = (byte) (piccChallenge.length + 3);
            keyNumberArrayPart = new byte[]{keyEntryNumber, keyEntryVersion, 0x00};
        } else {
            lc = (byte) (piccChallenge.length + 2);
            keyNumberArrayPart = new byte[]{keyEntryNumber, keyEntryVersion};
        }

        if (diversificationInput != null) {
            // The alternate instruction 0x0D is chosen only when ev2Enabled is true and
            // samAv3Support is false; every other combination uses 0x0A.
            cmd = ByteHelper.concat((!samAv3Support && ev2Enabled) ? AUTHENTICATE_DESFIRE_AV2_CMD : AUTHENTICATE_DESFIRE_CMD, new byte[]{p1, 0x00, (byte) (lc + diversificationInput.length)}, keyNumberArrayPart, piccChallenge, diversificationInput, new byte[]{0x00});
        } else {
            cmd = ByteHelper.concat((!samAv3Support && ev2Enabled) ? AUTHENTICATE_DESFIRE_AV2_CMD : AUTHENTICATE_DESFIRE_CMD, new byte[]{p1, 0x00, lc}, keyNumberArrayPart, piccChallenge, new byte[]{0x00});
        }
        return cmd;
    }

    public static byte[] authenticateDesFireEv1Command(byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge, byte[] diversificationInput) {
        // Unlike the EV2 builder, P1 has no first/non-first or EV2 bit, only bits 4 and 0 for
        // diversification, giving 0x11 or 0x00.
        byte p1 = (byte) (0x00  //p0 is set to 0
                + ((diversificationInput != null ? 1 : 0) << 4) + (diversificationInput != null ? 1 : 0));//lenc, lenc
        byte lc = (byte) (piccChallenge.length + 2);
        byte[] keyNumberArrayPart = new byte[]{keyEntryNumber, keyEntryVersion};
        byte[] cmd;

        if (diversificationInput != null) {
            cmd = ByteHelper.concat(AUTHENTICATE_DESFIRE_CMD, new byte[]{p1, 0x00, (byte) (lc + diversificationInput.length)}, keyNumberArrayPart, piccChallenge, diversificationInput, new byte[]{0x00});
        } else {
            cmd = ByteHelper.concat(AUTHENTICATE_DESFIRE_CMD, new byte[]{p1, 0x00, lc}, keyNumberArrayPart, piccChallenge, new byte[]{0x00});
        }
        return cmd;
    }

    public static byte[] authenticateDesFireEv2Part2Command(byte[] challenge) {
        // P1 and P2 are zero and Lc is the challenge length, followed by a 0x00 Le byte.
        return ByteHelper.concat(AUTHENTICATE_DESFIRE_CMD, new byte[]{0x00, 0x00, (byte) challenge.length}, challenge, new byte[]{0x00});
    }

    public static byte[] authenticateDesFireEv1Part2Command(byte[] challenge) {
        // Same framing as the EV2 part 2 but with no trailing Le byte.
        return ByteHelper.concat(AUTHENTICATE_DESFIRE_CMD, new byte[]{0x00, 0x00, (byte) challenge.length}, challenge);
    }

    public static byte[] authenticateUltralightCommand(byte keyEntryNumber, byte keyEntryVersion, byte[] piccChallenge, byte[] diversificationInput, boolean authenticateFirst) {
        // Builds the same layout as the EV1 authentication on instruction 0x0A, but also sets bit
        // 6 of P1 for a non-first authentication.
        byte p1 = (byte) ((0x00) + ((authenticateFirst ? 0 : 0x01) << 6) + 0x00  //p0 is set to 0
                + ((diversificationInput != null ? 1 : 0) << 4) + (diversificationInput != null ? 1 : 0));//lenc, lenc
        byte lc = (byte) (piccChallenge.length + 2);
        byte[] keyNumberArrayPart = new byte[]{keyEntryNumber, keyEntryVersion};
        byte[] cmd;

        if (diversificationInput != null) {
            cmd = ByteHelper.concat(AUTHENTICATE_DESFIRE_CMD, new byte[]{p1, 0x00, (byte) (lc + diversificationInput.length)}, keyNumberArrayPart, piccChallenge, diversificationInput, new byte[]{0x00});
        } else {
            cmd = ByteHelper.concat(AUTHENTICATE_DESFIRE_CMD, new byte[]{p1, 0x00, lc}, keyNumberArrayPart, piccChallenge, new byte[]{0x00});
        }
        return cmd;
    }

    public static byte[] changeDesFireKeyCommand(byte oldPiccKeyNumberOnSam, byte oldPiccKeyVersionOnSam, byte newPiccKeyNumberOnSam, byte newPiccKeyVersionOnSam, byte keyNumberOnPicc, Byte keySetNumber, boolean av2DiversificationMethodEnabled, boolean oneRoundEncryptionOldKeyEnabled, boolean oneRoundEncryptionNewKeyEnabled, boolean diversificationCurrentKeyEnabled, boolean diversificationNewKeyEnabled, boolean includeKeyTypeEnabled, boolean piccTargetEqualPiccAuthenticated, byte[] diversificationInput) {
        // P1 bits: 5 for the AV2 diversification method, 4 and 3 for one-round encryption of the
        // old and new key (only counted when the AV2 method is off), 2 and 1 for diversifying the
        // current and new key, 0 when the target key is the authenticated one; for example, AV2
        // off, one-round old key and new-key diversification give 0x10 + 0x02 = 0x12.
        byte p1 = (byte) (0x00 + ((av2DiversificationMethodEnabled ? 1 : 0) << 5) + ((!av2DiversificationMethodEnabled && oneRoundEncryptionOldKeyEnabled ? 1 : 0) << 4) + ((!av2DiversificationMethodEnabled && oneRoundEncryptionNewKeyEnabled ? 1 : 0) << 3) + ((diversificationCurrentKeyEnabled ? 1 : 0) << 2) + ((diversificationNewKeyEnabled ? 1 : 0) << 1) + (piccTargetEqualPiccAuthenticated ? 1 : 0));
        byte[] cmd;

        if (keySetNumber == null) {
            // Without a key set, P2 holds the include-key-type flag in bit 4 and the card key
            // number in the low nibble, so a key number of 0x13 is sent as 3.
            byte p2 = (byte) (((includeKeyTypeEnabled ? 1 : 0) << 4) + (keyNumberOnPicc & 0x0F));
            // Lc counts the four SAM key number and version bytes plus any diversification input.
            byte lc = (byte) (diversificationInput != null ? diversificationInput.length + 4 : 4);

            cmd = ByteHelper.concat(CHANGE_KEY_DESFIRE_CMD, new byte[]{p1, p2, lc, oldPiccKeyNumberOnSam, oldPiccKeyVersionOnSam, newPiccKeyNumberOnSam, newPiccKeyVersionOnSam});
            if (diversificationInput != null)
                cmd = ByteHelper.concat(cmd, diversificationInput);
            cmd = ByteHelper.concat(cmd, new byte[]{0x00});
        } else {
            // With a key set, P2 is 0x20 plus the key-type bit, and the key set and card key
            // number move into the data, which is why Lc starts at 6.
            byte p2 = (byte) (0x20 + ((includeKeyTypeEnabled ? 1 : 0) << 4));
            byte lc = (byte) (diversificationInput != null ? diversificationInput.length + 6 : 6);

            cmd = ByteHelper.concat(CHANGE_KEY_DESFIRE_CMD, new byte[]{p1, p2, lc, keySetNumber, keyNumberOnPicc, oldPiccKeyNumberOnSam, oldPiccKeyVersionOnSam, newPiccKeyNumberOnSam, newPiccKeyVersionOnSam});
            if (diversificationInput != null)
                cmd = ByteHelper.concat(cmd, diversificationInput);
            cmd = ByteHelper.concat(cmd, new byte[]{0x00});
        }
        return cmd;
    }

    public static byte[] changeMfPlusKeyCommandPart1(byte[] keyNumberOnPicc, byte keyNumberOnSam, byte keyVersionOnSam, byte[] diversification, boolean macOnResponseEnabled) {
        // Lc counts five fixed bytes: the 0xA0 or 0xA1 marker, two bytes of keyNumberOnPicc and
        // the SAM key number and version, so keyNumberOnPicc must be two bytes long.
        byte lc = (byte) ((diversification != null ? diversification.length : 0) + 5);
        // P1 is 0x02 when diversification input follows and 0x00 otherwise; the first data byte is
        // 0xA1 when a MAC on the response is requested, else 0xA0.
        byte[] cmd = ByteHelper.concat(CHAGE_KEY_MFPLUS_CMD, new byte[]{(byte) ((diversification != null ? 1 : 0) << 1), 0x00, lc, macOnResponseEnabled ? (byte) 0xA1 : (byte) 0xA0}, keyNumberOnPicc, new byte[]{keyNumberOnSam, keyVersionOnSam});
        if (diversification != null)
            cmd = ByteHelper.concat(cmd, diversification);
        cmd = ByteHelper.concat(cmd, new byte[]{0x00});
        return cmd;
    }

    public static byte[] changeMfPlusKeyCommandPart2(byte[] responseChallenge) {
        // P1 0x01 marks this as the second step, carrying the card's answer to part 1.
        return ByteHelper.concat(CHAGE_KEY_MFPLUS_CMD, new byte[]{0x01, 0x00, (byte) responseChallenge.length}, responseChallenge, new byte[]{0x00});
    }

    public static byte[] applySecureMessagingCommand(boolean lastMessage, boolean firstCommand, SecureMessaging.CommunicationMode communicationMode, byte offset, byte counterIncrement, byte[] data) {
        byte[] cmd;

        // In PLAIN mode the command ignores data, offset and lastMessage and always sends a single
        // data byte, the counter increment.
        if (communicationMode == SecureMessaging.CommunicationMode.PLAIN) {
            cmd = ByteHelper.concat(APPLY_SECURE_MESSAGING, new byte[]{0x00, 0x00, 0x01, counterIncrement, 0x00});
        } else {
            // Lc is the data length plus one offset byte, added only on the first command in
            // FULL_PROTECTION mode; 10 data bytes in that case give Lc 11.
            byte lc = (byte) ((data != null ? data.length : 0) + ((communicationMode == SecureMessaging.CommunicationMode.FULL_PROTECTION && firstCommand) ? 1 : 0));
            // P1 is 0x00 on the last frame and 0xAF when more frames follow; P2 carries the
            // communication mode value in its high nibble.
            cmd = ByteHelper.concat(APPLY_SECURE_MESSAGING, new byte[]{(byte) (lastMessage ? 0x00 : 0xAF), (byte) (communicationMode.getValue() << 4), lc});
            if (communicationMode == SecureMessaging.CommunicationMode.FULL_PROTECTION && firstCommand) {
                cmd = ByteHelper.concat(cmd, new byte[]{offset});
            }
            cmd = ByteHelper.concat(cmd, data, new byte[]{0x00});
        }
        return cmd;
    }

    public static byte[] removeSecureMessagingCommand(boolean lastMessage, SecureMessaging.CommunicationMode communicationMode, byte[] message) {
        // Uses the same P1 chaining and P2 mode nibble as applySecureMessagingCommand, with Lc
        // taken from message.length.
        return ByteHelper.concat(REMOVE_SECURE_MESSAGING, new byte[]{(byte) (lastMessage ? 0x00 : 0xAF), (byte) (communicationMode.getValue() << 4), (byte) message.length}, message, new byte[]{0x00});
    }


    public static byte[] combinedReadCommand(MfPlusPiccDataManager.CombinedReadType combinedReadType, boolean lastFrameEnabled, byte[] data) {
        // P1 is the combined read type value and P2 marks chaining, 0x00 on the last frame and
        // 0xAF otherwise.
        return ByteHelper.concat(COMBINED_READ_CMD, new byte[]{combinedReadType.getValue(), (byte) (lastFrameEnabled ? 0x00 : 0xAF), (byte) data.length}, data, new byte[]{0x00});
    }

    public static byte[] combinedWriteCommand(MfPlusPiccDataManager.CombinedWriteType combinedWriteType, boolean skipPlainDataInResponseEnabled, byte[] data) {
        // P1 sets bit 1 to skip plain data in the response and bit 0 only for the RESPONSE write
        // type; P2 is always 0.
        return ByteHelper.concat(COMBINED_WRITE_CMD, new byte[]{(byte) (((skipPlainDataInResponseEnabled ? 1 : 0) << 1) + (combinedWriteType == MfPlusPiccDataManager.CombinedWriteType.RESPONSE ? 1 : 0)), 0, (byte) data.length}, data, new byte[]{0x00});
    }

    public static byte[] verifyMacCommand(boolean lastFrameEnabled, boolean mfpTruncationEnabled, byte macSize, byte[] data, byte[] mac) {
        // P2 holds the truncation flag in bit 7 and macSize masked to five bits (0 to 31), so a
        // size of 8 with truncation gives 0x88; Lc counts the MAC only on the last frame.
        byte[] cmd = ByteHelper.concat(VERIFY_MAC_CMD, new byte[]{(byte) (lastFrameEnabled ? 0x00 : 0xAF), (byte) (((mfpTruncationEnabled ? 1 : 0) << 7) + (macSize & 0x1F)), (byte) (data.length + (lastFrameEnabled ? mac.length : 0))}, data);
        // The MAC is appended only on the last frame, matching the Lc above; this command never
        // gets a Le byte.
        if (lastFrameEnabled)
            cmd = ByteHelper.concat(cmd, mac);

        return cmd;
    }

    public static byte[] generateMacCommand(boolean lastFrameEnabled, boolean mfpTruncationEnabled, byte macSize, byte[] data) {
        // P2 is built as in verifyMacCommand, but Lc covers the data only.
        byte[] cmd = ByteHelper.concat(GENERATE_MAC_CMD, new byte[]{(byte) (lastFrameEnabled ? 0x00 : 0xAF), (byte) (((mfpTruncationEnabled ? 1 : 0) << 7) + (macSize & 0x1F)), (byte) data.length}, data);
        // The Le byte is appended only on the last frame; earlier frames end right after the data.
        if (lastFrameEnabled)
            cmd = ByteHelper.concat(cmd, new byte[]{0x00});

        return cmd;
    }

    public static byte[] createTransactionMacFile(byte keyNumberOnSam, byte keyVersionOnSam, byte fileNumber, PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM fileOptions, byte[] accessRights, byte[] diversificationInput) {
        // P1 is 1 when diversification input follows; Lc starts at 7 for the SAM key number and
        // version, file number, file option, two access-rights bytes and the encryption type, so
        // accessRights must be two bytes.
        byte[] cmd = ByteHelper.concat(CREATE_TRANSACTIONMAC_FILE_CMD, new byte[]{(byte) (diversificationInput != null ? 1 : 0), 0x00,
                (byte) (diversificationInput == null ? 7 : 7 + diversificationInput.length), keyNumberOnSam, keyVersionOnSam, fileNumber, fileOptions.getValue()}, accessRights, new byte[]{(byte) KeyManagerProperties.EncryptionType.AES.getValue()});
        if (diversificationInput != null)
            cmd = ByteHelper.concat(cmd, diversificationInput);
        cmd = ByteHelper.concat(cmd, new byte[]{0x00});
        return cmd;
    }

    public static byte[] commitReaderIdPart1Command(byte[] blockNumber) {
        byte[] cmd = COMMIT_READER_ID_CMD;
        // With a block number the command carries Lc 0x02 followed by blockNumber, so blockNumber
        // must be two bytes; without one only Le follows the header.
        if (blockNumber != null) {
            cmd = ByteHelper.concat(cmd, new byte[]{0x02}, blockNumber);
        }
        cmd = ByteHelper.concat(cmd, new byte[]{0x00});
        return cmd;
    }

    public static byte[] commitReaderIdPart2Command(byte[] piccResponse) {
        // Lc is the length of the card's response to part 1, appended after the fixed header and
        // followed by a 0x00 Le byte.
        return ByteHelper.concat(COMMIT_READER_ID_CMD, new byte[]{(byte) piccResponse.length}, piccResponse, new byte[]{0x00});
    }
}
