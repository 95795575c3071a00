/*
 * Holds one key usage counter record: a limit, a change key number and version, and the current
 * count. Instances are built either from caller values, with the count starting at zero, or from a
 * raw byte record. toString prints the numbers back as hex in the same low-byte-first order the
 * parser reads.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

public class KucEntry {

    private SamKeyUsageCounterLocation kucEntry;
    private long limit;
    private byte changeKucKeyNumber;
    private byte changeKucKeyVersion;
    private long currentValue;

    public KucEntry(SamKeyUsageCounterLocation kucEntry, long limit, byte changeKucKeyNumber, byte changeKucKeyVersion) {
        this.kucEntry = kucEntry;
        this.limit = limit;
        this.changeKucKeyNumber = changeKucKeyNumber;
        this.changeKucKeyVersion = changeKucKeyVersion;
        this.currentValue = 0;
    }

    // Layout: 4-byte little-endian limit, key number, key version, 4-byte little-endian current value
    public KucEntry(byte[] data) {
        // Takes 4 bytes at offset 0, appends four zero bytes and reverses the result, so the
        // padding becomes the high-order bytes and the value stays in the unsigned 32-bit range.
        // For example, 10 27 00 00 becomes 00 00 00 00 00 00 27 10, read as 10000.
        this.limit = ByteHelper.bytesToLong(ByteHelper.reverseArray(ByteHelper.concat(ByteHelper.subArray(data, 0, 4), ByteHelper.hexStringToByteArray("00000000"))), 0);
        this.changeKucKeyNumber = data[4];
        this.changeKucKeyVersion = data[5];
        // The count starts at offset 6, after the key number and version at 4 and 5, so data needs
        // at least 10 bytes. kucEntry is not set here and stays null until setKucEntry is called;
        // toString prints it as "null".
        this.currentValue = ByteHelper.bytesToLong(ByteHelper.reverseArray(ByteHelper.concat(ByteHelper.subArray(data, 6, 4), ByteHelper.hexStringToByteArray("00000000"))), 0);
    }

    public SamKeyUsageCounterLocation getKucEntry() {
        return kucEntry;
    }

    public void setKucEntry(SamKeyUsageCounterLocation kucEntry) {
        this.kucEntry = kucEntry;
    }

    public long getLimit() {
        return this.limit;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public byte getChangeKucKeyNumber() {
        return changeKucKeyNumber;
    }

    public void setChangeKucKeyNumber(byte changeKucKeyNumber) {
        this.changeKucKeyNumber = changeKucKeyNumber;
    }

    public byte getChangeKucKeyVersion() {
        return changeKucKeyVersion;
    }

    public void setChangeKucKeyVersion(byte changeKucKeyVersion) {
        this.changeKucKeyVersion = changeKucKeyVersion;
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
    }

    @Override
    public String toString() {
        String message = "";
        message += "KUC entry number: " + (kucEntry != null ? kucEntry.name() : "null") + "\n";
        // Reverses the helper's byte form of the long, mirroring the parse step, so the hex lists
        // the low byte first.
        message += "Limit: " + ByteHelper.byteArrayToHexString(ByteHelper.reverseArray(ByteHelper.longToBytes(limit))) + "\n";
        message += "Change key reference number: " + ByteHelper.byteToHexString(changeKucKeyNumber) + "\n";
        message += "Change key version: " + ByteHelper.byteToHexString(changeKucKeyVersion) + "\n";
        message += "Current value: " + ByteHelper.byteArrayToHexString(ByteHelper.reverseArray(ByteHelper.longToBytes(currentValue)));

        return message;
    }

}
