/*
 * Lists key usage counter locations for SAM keys: ENTRY0 to ENTRY15 plus a NOENTRY marker, each
 * with an int id and a byte value. getEnum(byte) finds a location by its byte, and getEnum(String)
 * finds it by its constant name.
 */
package com.evlavel.pcsc.modules.privatecomm.enums;

import com.evlavel.helper.IdEnum;

public enum SamKeyUsageCounterLocation implements IdEnum<Integer> {
    /**
     * For ENTRY0 to ENTRY15 the id and the byte value are equal; for example, ENTRY10 has id 10
     * and value 0x0A.
     */
    ENTRY0(0, (byte) 0x00),
    ENTRY1(1, (byte) 0x01),
    ENTRY2(2, (byte) 0x02),
    ENTRY3(3, (byte) 0x03),
    ENTRY4(4, (byte) 0x04),
    ENTRY5(5, (byte) 0x05),
    ENTRY6(6, (byte) 0x06),
    ENTRY7(7, (byte) 0x07),
    ENTRY8(8, (byte) 0x08),
    ENTRY9(9, (byte) 0x09),
    ENTRY10(10, (byte) 0x0A),
    ENTRY11(11, (byte) 0x0B),
    ENTRY12(12, (byte) 0x0C),
    ENTRY13(13, (byte) 0x0D),
    ENTRY14(14, (byte) 0x0E),
    ENTRY15(15, (byte) 0x0F),
    /**
     * NOENTRY's id is 255, but its byte value (byte) 0xFF is -1 as a signed Java byte, so getId
     * and getValue differ here.
     */
    NOENTRY(255, (byte) 0xFF);

    private final int id;
    private final byte value;

    /**
     * The byte value is passed in, not derived from the id, so the two can diverge, as NOENTRY
     * shows.
     */
    SamKeyUsageCounterLocation(int id, byte value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Scans all seventeen constants in declaration order and returns the first with an equal byte.
     * Bytes 0x10 to 0xFE match nothing and give null, while (byte) 0xFF, that is -1, gives
     * NOENTRY.
     */
    public static SamKeyUsageCounterLocation getEnum(byte value) {
        for (SamKeyUsageCounterLocation kucEntry : values()) {
            if (kucEntry.value == value) {
                return kucEntry;
            }
        }
        return null;
    }

    /**
     * Accepts only the exact, case-sensitive constant names. Any other text throws
     * RuntimeException, and null throws NullPointerException from the switch, unlike
     * getEnum(byte), which returns null when nothing matches.
     */
    public static SamKeyUsageCounterLocation getEnum(String stringValue) throws RuntimeException {
        SamKeyUsageCounterLocation kucLocationEnum;

        switch (stringValue) {
            case "ENTRY0":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY0;
                break;
            case "ENTRY1":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY1;
                break;
            case "ENTRY2":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY2;
                break;
            case "ENTRY3":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY3;
                break;
            case "ENTRY4":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY4;
                break;
            case "ENTRY5":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY5;
                break;
            case "ENTRY6":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY6;
                break;
            case "ENTRY7":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY7;
                break;
            case "ENTRY8":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY8;
                break;
            case "ENTRY9":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY9;
                break;
            case "ENTRY10":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY10;
                break;
            case "ENTRY11":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY11;
                break;
            case "ENTRY12":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY12;
                break;
            case "ENTRY13":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY13;
                break;
            case "ENTRY14":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY14;
                break;
            case "ENTRY15":
                kucLocationEnum = SamKeyUsageCounterLocation.ENTRY15;
                break;
	        case "NOENTRY":
		        kucLocationEnum = SamKeyUsageCounterLocation.NOENTRY;
		        break;
            default:
                throw new RuntimeException("the data for kucLocation is wrong...");
        }
        return kucLocationEnum;
    }
}
