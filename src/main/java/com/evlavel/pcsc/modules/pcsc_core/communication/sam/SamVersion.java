/*
 * Splits a 31-byte version record into named fields: seven hardware bytes, seven software bytes, a
 * 7-byte UID, a 5-byte batch number, day, month and year bytes, a crypto-settings byte and a final
 * mode byte. The constructor does all the parsing at once. Afterwards the object is read only
 * through getters, since no setters exist.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam;

import com.evlavel.helper.helpers.ByteHelper;

public class SamVersion {

    private byte hardwareVendorId;
    private byte hardwareType;
    private byte hardwareSubtype;
    private byte hardwareMajorNumber;
    private byte hardwareMinorNumber;
    private byte hardwareStorageSize;
    private byte harwareProtocolType;
    private byte softwareVendorId;
    private byte softwareType;
    private byte softwareSubtype;
    private byte softwareMajorNumber;
    private byte softwareMinorNumber;
    private byte softwareStorageSize;
    private byte softwareProtocolType;
    /**
     * Holds bytes 14 to 20 of the input, taken by ByteHelper.subArray with start 14 and length 7.
     */
    private byte[] manufactureUid;
    /**
     * Holds bytes 21 to 25, since start 21 plus length 5 ends just before the day byte at index
     * 26.
     */
    private byte[] manufactureBatchNumber;
    private byte manufactureDay;
    private byte manufactureMonth;
    private byte manufactureYear;
    private byte manufactureCryptoSettings;
    /**
     * Taken from the last byte of the record, index 30.
     */
    private byte AvMode;

    public SamVersion(byte[] data) throws SamException {
        // Any other length is rejected before a field is set, so no partly filled object is ever
        // returned; a null array fails here with NullPointerException instead of SamException.
        if (data.length != 31) {
            throw new SamException("Input data not correct length.");
        }

        // bytes 0-6: hardware info
        this.hardwareVendorId = data[0];
        this.hardwareType = data[1];
        this.hardwareSubtype = data[2];
        this.hardwareMajorNumber = data[3];
        this.hardwareMinorNumber = data[4];
        this.hardwareStorageSize = data[5];
        this.harwareProtocolType = data[6];

        // bytes 7-13: software info
        this.softwareVendorId = data[7];
        this.softwareType = data[8];
        this.softwareSubtype = data[9];
        this.softwareMajorNumber = data[10];
        this.softwareMinorNumber = data[11];
        this.softwareStorageSize = data[12];
        this.softwareProtocolType = data[13];

        // bytes 14-30: manufacturing info
        this.manufactureUid = ByteHelper.subArray(data, 14, 7);

        this.manufactureBatchNumber = ByteHelper.subArray(data, 21, 5);

        this.manufactureDay = data[26];
        this.manufactureMonth = data[27];
        this.manufactureYear = data[28];
        this.manufactureCryptoSettings = data[29];
        this.AvMode = data[30];

    }

    public byte getHardwareVendorId() {
        return hardwareVendorId;
    }

    public byte getHardwareType() {
        return hardwareType;
    }

    public byte getHardwareSubtype() {
        return hardwareSubtype;
    }

    public byte getHardwareMajorNumber() {
        return hardwareMajorNumber;
    }

    public byte getHardwareMinorNumber() {
        return hardwareMinorNumber;
    }

    public byte getHardwareStorageSize() {
        return hardwareStorageSize;
    }

    public byte getHarwareProtocolType() {
        return harwareProtocolType;
    }

    public byte getSoftwareVendorId() {
        return softwareVendorId;
    }

    public byte getSoftwareType() {
        return softwareType;
    }

    public byte getSoftwareSubtype() {
        return softwareSubtype;
    }

    public byte getSoftwareMajorNumber() {
        return softwareMajorNumber;
    }

    public byte getSoftwareMinorNumber() {
        return softwareMinorNumber;
    }

    public byte getSoftwareStorageSize() {
        return softwareStorageSize;
    }

    public byte getSoftwareProtocolType() {
        return softwareProtocolType;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that writes into it changes this
     * object; getManufactureBatchNumber behaves the same way.
     */
    public byte[] getManufactureUid() {
        return manufactureUid;
    }

    public byte[] getManufactureBatchNumber() {
        return manufactureBatchNumber;
    }

    public byte getManufactureDay() {
        return manufactureDay;
    }

    public byte getManufactureMonth() {
        return manufactureMonth;
    }

    /**
     * Returns the raw byte as stored; Java bytes are signed, so stored values from 0x80 up read as
     * negative unless the caller masks them with 0xFF, and this holds for every single-byte getter
     * here.
     */
    public byte getManufactureYear() {
        return manufactureYear;
    }

    public byte getManufactureCryptoSettings() {
        return manufactureCryptoSettings;
    }

    public byte getAvMode() {
        return AvMode;
    }

}
