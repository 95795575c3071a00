package com.evlavel.pcsc.modules.pcsc_core.communication.picc.ultralight;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.MfPlusException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.ultralight.ultralightcommands.AuthenticationCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.ultralight.ultralightcommands.DataManagementCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.ReaderResponse;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

import java.util.Arrays;

/**
 * The PiccManagerUltralightC class implements PiccManagerUltralight and provides
 * MIFARE Ultralight C specific functions.
 */
public class PiccManagerUltralightC implements PiccManagerUltralight {
    private static Logger LOGGER;

    /**
     * Every command goes through this reader manager. Card-level commands are also passed through
     * its transparentWrap and transparentUnwrap.
     */
    private final ReaderManager readerManager;

    // Special addresses
    public static final byte OTP_ADDRESS = 0x03;
    /**
     * Byte 0 of this block holds the authentication starting address, set by
     * setAuthenticationStartingAddress. The other three bytes are written as zero.
     */
    public static final byte AUTH0_ADDRESS = 0x2A;
    /**
     * Byte 0 of this block holds the authenticated access rights, set by
     * setAuthenticatedAccessRights. The other three bytes are written as zero.
     */
    public static final byte AUTH1_ADDRESS = 0x2B;

    /** Lock bytes. */
    public enum LockByteNumber {
        /**
         * These values index the 4-byte lockBytes array in setLockBytes and freezeLockBytes, so
         * they must stay 0 to 3. Values 0 and 1 map to bytes 2 and 3 of block 0x02, and values 2
         * and 3 map to bytes 0 and 1 of block 0x28.
         */
        LOCKBYTE0((byte) 0x00), LOCKBYTE1((byte) 0x01), LOCKBYTE2((byte) 0x02), LOCKBYTE3((byte) 0x03);

        private final byte value;

        LockByteNumber(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    /* Lock bytes sector address. */
    public enum LockByteSectorAddress {
        /**
         * The two blocks that setLockBytes and freezeLockBytes read, modify and write back.
         */
        SECTOR_0X02((byte) 0x02), SECTOR_0X28((byte) 0x28);

        private final byte address;

        LockByteSectorAddress(byte address) {
            this.address = address;
        }

        public byte getAddress() {
            return address;
        }
    }

    /** Lock bytes settings. */
    public enum LockPageSetting {

        /**
         * OTP (One Time Programmable).
         */
        OTP(LockByteNumber.LOCKBYTE0, LockByteSectorAddress.SECTOR_0X02, (byte) 2, (byte) 0x08),

        /**
         * Sector 0x04.
         */
        SECTOR_0X04(LockByteNumber.LOCKBYTE0, LockByteSectorAddress.SECTOR_0X02, (byte) 2, (byte) 0x10),

        /**
         * Sector 0x05.
         */
        SECTOR_0X05(LockByteNumber.LOCKBYTE0, LockByteSectorAddress.SECTOR_0X02, (byte) 2, (byte) 0x20),

        /**
         * Sector 0x06.
         */
        SECTOR_0X06(LockByteNumber.LOCKBYTE0, LockByteSectorAddress.SECTOR_0X02, (byte) 2, (byte) 0x40),

        /**
         * Sector 0x07.
         */
        SECTOR_0X07(LockByteNumber.LOCKBYTE0, LockByteSectorAddress.SECTOR_0X02, (byte) 2, (byte) 0x80),

        /**
         * Sector 0x08.
         */
        SECTOR_0X08(LockByteNumber.LOCKBYTE1, LockByteSectorAddress.SECTOR_0X02, (byte) 3, (byte) 0x01),

        /**
         * Sector 0x09.
         */
        SECTOR_0X09(LockByteNumber.LOCKBYTE1, LockByteSectorAddress.SECTOR_0X02, (byte) 3, (byte) 0x02),

        /**
         * Sector 0x0A.
         */
        SECTOR_0X0A(LockByteNumber.LOCKBYTE1, LockByteSectorAddress.SECTOR_0X02, (byte) 3, (byte) 0x04),

        /**
         * Sector 0x0B.
         */
        SECTOR_0X0B(LockByteNumber.LOCKBYTE1, LockByteSectorAddress.SECTOR_0X02, (byte) 3, (byte) 0x08),

        /**
         * Sector 0x0C.
         */
        SECTOR_0X0C(LockByteNumber.LOCKBYTE1, LockByteSectorAddress.SECTOR_0X02, (byte) 3, (byte) 0x10),

        /**
         * Sector 0x0D.
         */
        SECTOR_0X0D(LockByteNumber.LOCKBYTE1, LockByteSectorAddress.SECTOR_0X02, (byte) 3, (byte) 0x20),

        /**
         * Sector 0x0E.
         */
        SECTOR_0X0E(LockByteNumber.LOCKBYTE1, LockByteSectorAddress.SECTOR_0X02, (byte) 3, (byte) 0x40),

        /**
         * Sector 0x0F.
         */
        SECTOR_0X0F(LockByteNumber.LOCKBYTE1, LockByteSectorAddress.SECTOR_0X02, (byte) 3, (byte) 0x80),

        /**
         * Sectors 0x10 to 0x13.
         */
        SECTOR_0X10_0X13(LockByteNumber.LOCKBYTE2, LockByteSectorAddress.SECTOR_0X28, (byte) 0, (byte) 0x02),

        /**
         * Sectors 0x14 to 0x17.
         */
        SECTOR_0X14_0X17(LockByteNumber.LOCKBYTE2, LockByteSectorAddress.SECTOR_0X28, (byte) 0, (byte) 0x04),

        /**
         * Sectors 0x18 to 0x1B.
         */
        SECTOR_0X18_0X1B(LockByteNumber.LOCKBYTE2, LockByteSectorAddress.SECTOR_0X28, (byte) 0, (byte) 0x08),

        /**
         * Sectors 0x1C to 0x1F.
         */
        SECTOR_0X1C_0X1F(LockByteNumber.LOCKBYTE2, LockByteSectorAddress.SECTOR_0X28, (byte) 0, (byte) 0x20),

        /**
         * Sectors 0x20 to 0x23.
         */
        SECTOR_0X20_0X23(LockByteNumber.LOCKBYTE2, LockByteSectorAddress.SECTOR_0X28, (byte) 0, (byte) 0x40),

        /**
         * Sectors 0x24 to 0x27.
         */
        SECTOR_0X24_0X27(LockByteNumber.LOCKBYTE2, LockByteSectorAddress.SECTOR_0X28, (byte) 0, (byte) 0x80),

        /**
         * "COUNTER" (Access to the counter).
         */
        COUNTER(LockByteNumber.LOCKBYTE3, LockByteSectorAddress.SECTOR_0X28, (byte) 1, (byte) 0x10),

        /**
         * "AUTH0" (Auth0 access restrictions).
         */
        AUTH0(LockByteNumber.LOCKBYTE3, LockByteSectorAddress.SECTOR_0X28, (byte) 1, (byte) 0x20),

        /**
         * "AUTH1" (Auth1 access restrictions).
         */
        AUTH1(LockByteNumber.LOCKBYTE3, LockByteSectorAddress.SECTOR_0X28, (byte) 1, (byte) 0x40),

        /**
         * "KEY" (Access to the key).
         */
        KEY(LockByteNumber.LOCKBYTE3, LockByteSectorAddress.SECTOR_0X28, (byte) 1, (byte) 0x80);

        /**
         * The number, sector and offset of an entry must agree: LOCKBYTE0 is offset 2 and
         * LOCKBYTE1 is offset 3 in block 0x02; LOCKBYTE2 is offset 0 and LOCKBYTE3 is offset 1 in
         * block 0x28. The setters index by lockByteNumber only.
         */
        private final LockByteNumber lockByteNumber;
        private final LockByteSectorAddress lockByteSector;
        private final byte lockByteOffset;
        /**
         * Single bit OR-ed into the lock byte. Once written it is never cleared by this class.
         */
        private final byte lockByteMask;

        LockPageSetting(LockByteNumber lockByteNumber, LockByteSectorAddress lockByteSector, byte lockByteOffset, byte lockByteMask) {
            this.lockByteNumber = lockByteNumber;
            this.lockByteSector = lockByteSector;
            this.lockByteOffset = lockByteOffset;
            this.lockByteMask = lockByteMask;
        }

        public LockByteNumber getLockByteNumber() {
            return lockByteNumber;
        }

        public LockByteSectorAddress getLockByteSector() {
            return lockByteSector;
        }

        public byte getLockByteOffset() {
            return lockByteOffset;
        }

        public byte getLockByteMask() {
            return lockByteMask;
        }
    }

    /** The block locking bits specify every sector of the PICC, which is able to block/freeze the lock bits or not. */
    public enum BlockLockingBitsSetting {

        /**
         * OTP (One Time Programmable).
         */
        OTP(LockByteNumber.LOCKBYTE0, LockByteSectorAddress.SECTOR_0X02, (byte) 2, (byte) 0x01),

        /**
         * Sectors 6 to 9.
         */
        SECTOR6_9(LockByteNumber.LOCKBYTE0, LockByteSectorAddress.SECTOR_0X02, (byte) 2, (byte) 0x02),

        /**
         * Sectors 10 to 15.
         */
        SECTOR10_15(LockByteNumber.LOCKBYTE0, LockByteSectorAddress.SECTOR_0X02, (byte) 2, (byte) 0x04),

        /**
         * Sectors 16 to 27.
         */
        SECTOR16_27(LockByteNumber.LOCKBYTE2, LockByteSectorAddress.SECTOR_0X28, (byte) 0, (byte) 0x01),

        /**
         * Sectors 28 to 39.
         */
        SECTOR28_39(LockByteNumber.LOCKBYTE2, LockByteSectorAddress.SECTOR_0X28, (byte) 0, (byte) 0x10),

        /**
         * "COUNTER" (Access to the counter).
         */
        COUNTER(LockByteNumber.LOCKBYTE3, LockByteSectorAddress.SECTOR_0X28, (byte) 1, (byte) 0x01),

        /**
         * "AUTH0" (Auth0 access restrictions).
         */
        AUTH0(LockByteNumber.LOCKBYTE3, LockByteSectorAddress.SECTOR_0X28, (byte) 1, (byte) 0x02),

        /**
         * "AUTH1" (Auth1 access restrictions).
         */
        AUTH1(LockByteNumber.LOCKBYTE3, LockByteSectorAddress.SECTOR_0X28, (byte) 1, (byte) 0x04),

        /**
         * "KEY" (Access to the key).
         */
        KEY(LockByteNumber.LOCKBYTE3, LockByteSectorAddress.SECTOR_0X28, (byte) 1, (byte) 0x08);

        /**
         * This uses the same four lock bytes as LockPageSetting, with different bits. For example,
         * OTP is 0x01 here but 0x08 there, both in LOCKBYTE0, so both kinds of settings can be
         * combined in one byte.
         */
        private final LockByteNumber lockByteNumber;
        private final LockByteSectorAddress lockByteSector;
        private final byte lockByteOffset;
        private final byte lockByteMask;

        BlockLockingBitsSetting(LockByteNumber lockByteNumber, LockByteSectorAddress lockByteSector, byte lockByteOffset, byte lockByteMask) {
            this.lockByteNumber = lockByteNumber;
            this.lockByteSector = lockByteSector;
            this.lockByteOffset = lockByteOffset;
            this.lockByteMask = lockByteMask;
        }

        public LockByteNumber getLockByteNumber() {
            return lockByteNumber;
        }

        public LockByteSectorAddress getLockByteSector() {
            return lockByteSector;
        }

        public byte getLockByteOffset() {
            return lockByteOffset;
        }

        public byte getLockByteMask() {
            return lockByteMask;
        }
    }

    public PiccManagerUltralightC(ReaderManager readerManager) {
        this.readerManager = readerManager;
    }

    /**
     * Get the readers manager attached to this PICC manager.
     * @return readers manager
     */
    @Override
    public ReaderManager getReaderManager() {
        return readerManager;
    }

    /**
     * Retrieves the current UID of the card.
     *
     * @return - the current UID of the card.
     * @throws UltralightException Return or status code other than 0x9000.
     * @throws NfcReaderCommunicationException NFC response error
     */
    @Override
    public byte[] getCurrentCardUid() throws UltralightException, NfcReaderCommunicationException {
        // This command is sent without transparentWrap. Its reply is the UID followed by the two
        // status bytes.
        byte[] uId = transmit(AuthenticationCommands.getCurrentCardUidCommand());

        // Only a trailing 90 00 counts as success. For example, a 9-byte reply yields a 7-byte
        // UID.
        if (!Arrays.equals(ByteHelper.subArray(uId, uId.length - 2, 2), new byte[] {(byte) 0x90, (byte) 0x00})) {
            throw new UltralightException("Get current card UID not successful.");
        } else {
            return ByteHelper.subArray(uId, 0, uId.length - 2);
        }
    }

    /**
     * This command initiates the authentication of the PCD and the PICC.
     *
     * @return the unwrapped reader response.
     * @throws UltralightException Unexpected response from the card.
     * @throws NfcReaderCommunicationException NFC response error
     * @throws Exception Generic exception. Check the exception content.
     */
    @Override
    public ReaderResponse authenticatePart1() throws UltralightException, NfcReaderCommunicationException, Exception {
        // Transmit and parse the response
        byte[] rawResponse = transmit(readerManager.transparentWrap(AuthenticationCommands.authenticatePart1Command()));
        // The unwrapped response is returned whole, so the caller can use its data to build the
        // challenge for authenticatePart2.
        ReaderResponse response = readerManager.transparentUnwrap(rawResponse);

        return response;
    }

    /**
     * Second step of the authentication.
     *
     * @see #authenticatePart1()
     *
     * @param challenge - the cryptogram encrypted by the PCD
     * @return the unwrapped reader response.
     * @throws UltralightException Unexpected response from the card.
     * @throws NfcReaderCommunicationException NFC response error
     * @throws Exception Generic exception. Check the exception content.
     */
    @Override
    public ReaderResponse authenticatePart2(byte[] challenge) throws UltralightException, NfcReaderCommunicationException, Exception {
        // Transmit and parse the response
        byte[] rawResponse = transmit(readerManager.transparentWrap(AuthenticationCommands.authenticatePart2Command(challenge)));
        // The response is not checked here. Only transmit's 3-byte check or transparentUnwrap can
        // raise an error.
        ReaderResponse response = readerManager.transparentUnwrap(rawResponse);

        return response;
    }

    /**
     * This command allows to read data of certain blocks of the MIFARE
     * Ultralight C.
     *
     * @param blockNumber - the block number, from which the user wants to start reading data.
     *
     * @return the response data of the read command.
     * @throws Exception Generic exception. Check the exception content.
     */
    @Override
    public byte[] read(byte blockNumber) throws UltralightException, NfcReaderCommunicationException, Exception {
        // Transmit and parse the response
        byte[] rawResponse = transmit(readerManager.transparentWrap(DataManagementCommands.readCommand(blockNumber)));
        ReaderResponse response = readerManager.transparentUnwrap(rawResponse);
        return response.getResponseData();
    }

    /**
     * This command allows to read data considering the provided length.
     *
     * @param blockNumber
     *            - the block number, from which the user wants to start reading data.
     * @param len
     *            - the number of bytes to read.
     * @return the first len bytes read starting at the given block.
     * @throws Exception
     *             Generic exception. Check the exception content.
     */
    @Override
    public byte[] read(byte blockNumber, int len) throws UltralightException, NfcReaderCommunicationException, Exception {
        LOGGER.debug("Read with len...");
        byte[] data = null;

        // Each read returns 16 bytes, i.e. 4 blocks
        int numberOfReads = (int) Math.ceil(len / 16.0);

        // Read 16 bytes at once
        for (int i = 0; i < numberOfReads; i++) {
            // Block addresses advance by 4 per read. For example, block 0x04 with len 20 gives
            // reads at 0x04 and 0x08 (32 bytes), trimmed to 20.
            byte[] readData = read((byte) (blockNumber + i * 4));

            if (data == null) {
                data = readData;
            } else {
                data = ByteHelper.concat(data, readData);
            }
        }

        // Drops the surplus bytes of the last 16-byte read.
        return ByteHelper.subArray(data, 0, len);
    }

    /**
     * This command allows performing write to the MIFARE Ultralight C. A trailing
     * part shorter than 4 bytes is completed with the data currently stored on the block.
     *
     * @param blockNumber
     *            - the block address, in which the user wants to store the byte-array.
     * @param data
     *            - the data that user wants to write to the tag.
     * @throws UltralightException Unexpected response from the card.
     * @throws NfcReaderCommunicationException NFC response error
     * @throws Exception Generic exception. Check the exception content.
     */
    @Override
    public void write(byte blockNumber, byte[] data) throws UltralightException, NfcReaderCommunicationException, Exception {
        byte[] dataPart;
        byte[] rawResponse;
        // One WRITE per 4-byte block, at blockNumber + i / 4. Empty data sends nothing.
        for (int i = 0; i < data.length; i += 4) {
            if ((i + 4) > data.length) {
                // For a trailing part shorter than 4 bytes, the stored block is read first so its
                // remaining bytes survive. For example, with 6 bytes of data the second block gets
                // data[4..5] plus stored bytes 2 and 3.
                byte[] dataRead = read((byte) (blockNumber + i / 4), 4);
                int tmpOffset = data.length - i;
                dataPart = ByteHelper.concat(ByteHelper.subArray(data, i, data.length - i), ByteHelper.subArray(dataRead, tmpOffset, 4 - tmpOffset));
            } else {
                dataPart = ByteHelper.subArray(data, i, 4);
            }

            rawResponse = transmit(readerManager.transparentWrap(DataManagementCommands.writeCommand((byte) (blockNumber + i / 4), dataPart)));
            // The unwrapped response is discarded. An error stops the loop, but blocks already
            // written stay written.
            readerManager.transparentUnwrap(rawResponse);
        }
    }

    /**
     * Writes data starting at the given byte offset within the block.
     *
     * @see #write(byte, byte[])
     *
     * @param blockNumber
     * @param offset
     * @param data
     * @throws UltralightException Unexpected response from the card.
     * @throws NfcReaderCommunicationException NFC response error
     * @throws Exception Generic exception. Check the exception content.
     */
    @Override
    public void write(byte blockNumber, byte offset, byte[] data) throws UltralightException, NfcReaderCommunicationException, Exception {
        int index = 0;

        // We have offset, so we will have to retrieve the currently stored data on this block
        // and rewrite it using new data
        byte[] dataPart;
        // With offset 0 the data is block-aligned and goes straight to the loop below.
        if (offset != 0) {
            // The current block is read so that bytes outside the new data are written back
            // unchanged.
            dataPart = read(blockNumber, 4);

            // Offset will be applied entirely on this block
            if (offset + data.length <= 4) {
                // Everything fits in this block. For example, offset 1 with 2 data bytes replaces
                // bytes 1 and 2 and keeps bytes 0 and 3.
                System.arraycopy(data, 0, dataPart, offset, data.length);
                write(blockNumber, dataPart);
                return;
            }

            // Everything else will apply next block
            dataPart = ByteHelper.concat(read(blockNumber, offset), ByteHelper.subArray(data, 0, 4 - offset));
            // The first block gets the stored bytes before the offset, followed by the first 4 -
            // offset data bytes. For example, offset 3 with 5 data bytes writes 3 stored bytes
            // plus data[0], then continues at index 1 in the next block.
            write(blockNumber, dataPart);
            index = 4 - offset;
            blockNumber += 1;
        }

        // Each remaining part is exactly 4 bytes, so the inner write sends one block per call.
        for (; index < data.length; index += 4) {
            if ((index + 4) > data.length) {
                byte[] dataRead = read(blockNumber, 4);
                int tmpOffset = index + 4 - data.length;
                // A short tail is padded with the stored bytes that follow it. For example, 2
                // remaining bytes keep stored bytes 2 and 3 of that block.
                dataPart = ByteHelper.concat(ByteHelper.subArray(data, index, data.length - index), ByteHelper.subArray(dataRead, data.length - index, 4 - (data.length - index)));
            } else {
                dataPart = ByteHelper.subArray(data, index, 4);
            }
            write(blockNumber, dataPart);
            blockNumber += 1;
        }
    }

    /**
     * This command writes a new 3DES key to the PICC.
     *
     * @param key
     *            - the byte array, which the key will be stored on the tag.
     * @throws UltralightException Unexpected response from the card.
     * @throws NfcReaderCommunicationException NFC response error
     * @throws Exception Generic exception. Check the exception content.
     */
    @Override
    public void changePiccKeyTdea(byte[] key) throws UltralightException, NfcReaderCommunicationException, Exception {
        // The key must be at least 16 bytes. Swapping the 4-byte halves and reversing each one
        // stores every 8-byte half fully reversed. For key 00..0F, block 0x2C gets 07 06 05 04,
        // 0x2D gets 03 02 01 00, 0x2E gets 0F 0E 0D 0C, and 0x2F gets 0B 0A 09 08. Each block is a
        // separate write, so an error midway leaves the earlier blocks changed.
        write((byte) 0x2C, ByteHelper.reverseArray(ByteHelper.subArray(key, 4, 4)));
        write((byte) 0x2D, ByteHelper.reverseArray(ByteHelper.subArray(key, 0, 4)));
        write((byte) 0x2E, ByteHelper.reverseArray(ByteHelper.subArray(key, 12, 4)));
        write((byte) 0x2F, ByteHelper.reverseArray(ByteHelper.subArray(key, 8, 4)));
    }

    /**
     * This command sets the authentication starting address by programming byte zero of the AUTH0 block to
     * address.
     *
     * @param address
     *            - the block number, which will be used as the starting address for the authentication.
     * @throws UltralightException Unexpected response from the card.
     * @throws NfcReaderCommunicationException NFC response error
     * @throws Exception Generic exception. Check the exception content.
     */
    @Override
    public void setAuthenticationStartingAddress(byte address) throws UltralightException, NfcReaderCommunicationException, Exception {
        // Overwrites the whole AUTH0 block, setting bytes 1 to 3 to zero.
        write(AUTH0_ADDRESS, new byte[] {address, 0x00, 00, 00});
    }

    /**
     * This command sets the access rights for authenticated read/write operations by setting byte zero of the AUTH1
     * block.
     *
     * @param writeRestrictedOnlyEnabled - true writes '01h', false writes '00h'.
     * @throws UltralightException Unexpected response from the card.
     * @throws NfcReaderCommunicationException NFC response error
     * @throws Exception Generic exception. Check the exception content.
     */
    @Override
    public void setAuthenticatedAccessRights(boolean writeRestrictedOnlyEnabled) throws UltralightException, NfcReaderCommunicationException, Exception {
        // Overwrites the whole AUTH1 block, setting bytes 1 to 3 to zero.
        write(AUTH1_ADDRESS, new byte[] {writeRestrictedOnlyEnabled ? (byte) 0x01 : (byte) 0x00, 0x00, 00, 00});
    }

    /**
     * Sets lock bytes/bits.
     *
     * @param settings
     *            - the sectors to be lock.
     * @throws UltralightException Unexpected response from the card.
     * @throws NfcReaderCommunicationException NFC response error
     * @throws Exception Generic exception. Check the exception content.
     */
    @Override
    public void setLockBytes(LockPageSetting... settings) throws UltralightException, NfcReaderCommunicationException, Exception {
        // This is a read-modify-write. The current lock bytes are read so that bits already set
        // are kept and only new bits are added. read returns 16 bytes, and only the first 4 (the
        // addressed block) are used.
        byte[] lockBytes = new byte[4];
        byte[] lowerLockBytes = ByteHelper.subArray(read(LockByteSectorAddress.SECTOR_0X02.getAddress()), 0, 4);
        lockBytes[0] = lowerLockBytes[2];
        lockBytes[1] = lowerLockBytes[3];
        byte[] upperLockBytes = ByteHelper.subArray(read(LockByteSectorAddress.SECTOR_0X28.getAddress()), 0, 4);
        lockBytes[2] = upperLockBytes[0];
        lockBytes[3] = upperLockBytes[1];

        for (LockPageSetting lockPage : settings) {
            // OR makes duplicate settings harmless. With no settings, the stored values are
            // written back unchanged.
            lockBytes[lockPage.getLockByteNumber().getValue()] |= lockPage.getLockByteMask();
        }

        lowerLockBytes[2] = lockBytes[0];
        lowerLockBytes[3] = lockBytes[1];
        upperLockBytes[0] = lockBytes[2];
        upperLockBytes[1] = lockBytes[3];

        // Both blocks are always written, even if only one changed. Bytes 0 and 1 of block 0x02
        // and bytes 2 and 3 of block 0x28 are written back as read.
        write(LockByteSectorAddress.SECTOR_0X02.getAddress(), lowerLockBytes);
        write(LockByteSectorAddress.SECTOR_0X28.getAddress(), upperLockBytes);
    }

    /**
     * Freeze lock bytes/bits.
     *
     * @param settings
     *            - the sectors to be freeze.
     * @throws UltralightException Unexpected response from the card.
     * @throws NfcReaderCommunicationException NFC response error
     * @throws Exception Generic exception. Check the exception content.
     */
    @Override
    public void freezeLockBytes(BlockLockingBitsSetting... settings) throws UltralightException, NfcReaderCommunicationException, Exception {
        // Uses the same layout and read-modify-write steps as setLockBytes, but sets block-locking
        // bits instead.
        byte[] lockBytes = new byte[4];
        byte[] lowerLockBytes = ByteHelper.subArray(read(LockByteSectorAddress.SECTOR_0X02.getAddress()), 0, 4);
        lockBytes[0] = lowerLockBytes[2];
        lockBytes[1] = lowerLockBytes[3];
        byte[] upperLockBytes = ByteHelper.subArray(read(LockByteSectorAddress.SECTOR_0X28.getAddress()), 0, 4);
        lockBytes[2] = upperLockBytes[0];
        lockBytes[3] = upperLockBytes[1];

        for (BlockLockingBitsSetting lockPage : settings) {
            lockBytes[lockPage.getLockByteNumber().getValue()] |= lockPage.getLockByteMask();
        }

        lowerLockBytes[2] = lockBytes[0];
        lowerLockBytes[3] = lockBytes[1];
        upperLockBytes[0] = lockBytes[2];
        upperLockBytes[1] = lockBytes[3];

        write(LockByteSectorAddress.SECTOR_0X02.getAddress(), lowerLockBytes);
        write(LockByteSectorAddress.SECTOR_0X28.getAddress(), upperLockBytes);
    }

    /**
     * Set the OTP bytes.
     *
     * @param value
     *            - new OTP value, 4 bytes long.
     * @throws UltralightException Unexpected response from the card.
     * @throws NfcReaderCommunicationException NFC response error
     * @throws Exception Generic exception. Check the exception content.
     */
    @Override
    public void setOtp(byte[] value) throws UltralightException, NfcReaderCommunicationException, Exception {
        // Must be exactly one block. Other lengths are rejected before anything is sent.
        if (value.length != 4) {
            throw new MfPlusException("Input parameter for setting OTP has to be 4 bytes long");
        }
        write(OTP_ADDRESS, value);
    }

    /**
     * @see #setOtp(byte[])
     *
     * @param value the value of set OTP.
     * @throws UltralightException Unexpected response from the card.
     * @throws NfcReaderCommunicationException NFC response error
     * @throws Exception Generic exception. Check the exception content.
     */
    @Override
    public void setOtp(int value) throws UltralightException, NfcReaderCommunicationException, Exception {
        // The length is not checked here. write covers as many blocks as intToBytes returns,
        // starting at OTP_ADDRESS.
        byte[] bytes = ByteHelper.intToBytes(value);
        write(OTP_ADDRESS, bytes);
    }

    /**
     * Gets the OTP bytes.
     *
     * @return - the OTP bytes.
     * @throws UltralightException Unexpected response from the card.
     * @throws NfcReaderCommunicationException NFC response error
     * @throws Exception Generic exception. Check the exception content.
     */
    @Override
    public byte[] getOtp() throws UltralightException, NfcReaderCommunicationException, Exception {
        // read returns four blocks, and only the first one, the OTP block, is kept.
        return ByteHelper.subArray(read(OTP_ADDRESS), 0, 4);
    }

    /**
     * Sends a NFC command and returns the response. A 3 byte response not starting with 0x0A will result in an
     * UltralightException.
     * @param command the command to send.
     * @throws UltralightException Unexpected response from the card.
     * @throws NfcReaderCommunicationException NFC response error
     * @return response received.
     */
    @Override
    public byte[] transmit(byte[] command) throws UltralightException, NfcReaderCommunicationException {
        byte[] response = readerManager.transmit(command);

        // Check for card errors if the response is three bytes long
        if (response.length == 3 && response[0] != (byte) 0x0A) {
            // The exception status is response[1], the second-to-last byte. The message shows the
            // last two bytes, then the full reply.
            throw new UltralightException(response[response.length - 2], "Different response as expected: " + ByteHelper.byteToHexString(response[response.length - 2])
                    + ByteHelper.byteToHexString(response[response.length - 1]) + "; " + ByteHelper.byteArrayToHexString(response));
        }

        return response;
    }
}
