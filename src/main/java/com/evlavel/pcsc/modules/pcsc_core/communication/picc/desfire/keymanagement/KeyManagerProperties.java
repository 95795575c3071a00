/*
 * Groups the byte codes used in DESFire key management as enums, each pairing a constant with its
 * card value. Each enum turns a raw byte back into its constant with a linear scan over values()
 * and returns null when no constant carries that byte, so code that parses card data must handle
 * null.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement;

/**
 * Data holder class to store data about key managment, such as keys on the card.
 * 
 */
public class KeyManagerProperties {

    /**
     * Codes 0 to 2 stand for the three key cipher types. The stored value is an int, unlike the
     * byte values of the other enums here.
     */
    public static enum EncryptionType {

        TDEA16(0),
        TDEA32(1),
        AES(2);

        private final int value;

        private EncryptionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The byte argument is widened to int for the comparison, so a negative byte never
         * matches. For example, getEnum((byte) 2) returns AES and getEnum((byte) 3) returns null.
         */
        public static EncryptionType getEnum(byte value) {
            for (EncryptionType e : EncryptionType.values()) {
                if(e.value == value)
                    return e;
            }
            return null;
        }
    }

    /**
     * The key slot codes are not contiguous: 0x00 to 0x12 and 0x20 to 0x23 are defined, so bytes
     * 0x13 to 0x1F and anything above 0x23 have no constant.
     */
    public static enum KeyNumber {

        KEY_0_OR_MASTER((byte) 0x00),
        KEY_1_OR_ORGINALITY1((byte) 0x01),
        KEY_2_OR_ORGINALITY2((byte) 0x02),
        KEY_3_OR_ORGINALITY3((byte) 0x03),
        KEY_4_OR_ORGINALITY4((byte) 0x04),
        KEY_5((byte) 0x05),
        KEY_6((byte) 0x06),
        KEY_7((byte) 0x07),
        KEY_8((byte) 0x08),
        KEY_9((byte) 0x09),
        KEY_A((byte) 0x0A),
        KEY_B((byte) 0x0B),
        KEY_C((byte) 0x0C),
        KEY_D((byte) 0x0D),
        FREE_ACCESS((byte) 0x0E),
        NO_ACCESS((byte) 0x0F),
        DAM_AUTHENTICATION((byte) 0x10),
        DAM_MAC_KEY((byte) 0x11),
        DAM_ENCRYPTION_KEY((byte) 0x12),
        VC_CONFIGURATION_KEY((byte) 0x20),
        VC_PROXIMITY_KEY((byte) 0x21),
        VC_SELECT_MAC_KEY((byte) 0x22),
        VC_SELECT_ENC_KEY((byte) 0x23);

        private final byte value;
        private static final KeyNumber lookup[] = new KeyNumber[0x24];
        private static boolean isFilled = false;

        private KeyNumber(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Scans all 23 constants. getEnum((byte) 0x0E) returns FREE_ACCESS, while getEnum((byte)
         * 0x15) falls in the gap and returns null.
         */
        public static KeyNumber getEnum(byte value) {
            for (KeyNumber e : KeyNumber.values()) {
                if(e.value == value)
                    return e;
            }
            return null;
        }

    }

    /**
     * Sixteen key-set identifiers, 0x00 through 0x0F, one for each value of the low nibble.
     */
    public static enum KeySet {
        KEYSET_0((byte) 0x00),
        KEYSET_1((byte) 0x01),
        KEYSET_2((byte) 0x02),
        KEYSET_3((byte) 0x03),
        KEYSET_4((byte) 0x04),
        KEYSET_5((byte) 0x05),
        KEYSET_6((byte) 0x06),
        KEYSET_7((byte) 0x07),
        KEYSET_8((byte) 0x08),
        KEYSET_9((byte) 0x09),
        KEYSET_A((byte) 0x0A),
        KEYSET_B((byte) 0x0B),
        KEYSET_C((byte) 0x0C),
        KEYSET_D((byte) 0x0D),
        KEYSET_E((byte) 0x0E),
        KEYSET_F((byte) 0x0F);

        private final byte value;

        private KeySet(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static KeySet getEnum(byte value) {
            for (KeySet e : KeySet.values()) {
                if(e.value == value)
                    return e;
            }
            return null;
        }
    }

    /**
     * There is no constant for 1: NONE is 0 and the counts start at 2, so getEnum((byte) 1)
     * returns null.
     */
    public static enum NumberOfKeySets {
        NONE((byte) 0),
        KEYSETS_2((byte) 2),
        KEYSETS_3((byte) 3),
        KEYSETS_4((byte) 4),
        KEYSETS_5((byte) 5),
        KEYSETS_6((byte) 6),
        KEYSETS_7((byte) 7),
        KEYSETS_8((byte) 8),
        KEYSETS_9((byte) 9),
        KEYSETS_A((byte) 0x0A),
        KEYSETS_B((byte) 0x0B),
        KEYSETS_C((byte) 0x0C),
        KEYSETS_D((byte) 0x0D),
        KEYSETS_E((byte) 0x0E),
        KEYSETS_F((byte) 0x0F);

        private final byte value;

        private NumberOfKeySets(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static NumberOfKeySets getEnum(byte value) {
            for (NumberOfKeySets e : NumberOfKeySets.values()) {
                if(e.value == value)
                    return e;
            }
            return null;
        }
    }

    /**
     * Counts 0 to 14 map one to one onto their constants, so getEnum((byte) 15) returns null.
     */
    public static enum NumberOfApplicationKeys {
        NONE((byte) 0),
        NUMBER_1((byte) 1),
        NUMBER_2((byte) 2),
        NUMBER_3((byte) 3),
        NUMBER_4((byte) 4),
        NUMBER_5((byte) 5),
        NUMBER_6((byte) 6),
        NUMBER_7((byte) 7),
        NUMBER_8((byte) 8),
        NUMBER_9((byte) 9),
        NUMBER_10((byte) 0x0A),
        NUMBER_11((byte) 0x0B),
        NUMBER_12((byte) 0x0C),
        NUMBER_13((byte) 0x0D),
        NUMBER_14((byte) 0x0E);

        private final byte value;

        private NumberOfApplicationKeys(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static NumberOfApplicationKeys getEnum(byte value) {
            for (NumberOfApplicationKeys e : NumberOfApplicationKeys.values()) {
                if(e.value == value)
                    return e;
            }
            return null;
        }
    }
    
    /**
     * The value is the key length in bytes, 16 or 24. getEnum((byte) 24) returns MAX_24_BYTES, and
     * any other length, such as 32, returns null.
     */
    public static enum KeySetMaxKeySize {
        MAX_16_BYTES((byte) 16),
        MAX_24_BYTES((byte) 24);

        private final byte value;

        private KeySetMaxKeySize(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static KeySetMaxKeySize getEnum(byte value) {
            for (KeySetMaxKeySize e : KeySetMaxKeySize.values()) {
                if(e.value == value)
                    return e;
            }
            return null;
        }
    }
}
