/*
 * Groups enums used in card configuration: the kind of UID, rider and card types with one-byte
 * codes, and the operators a configured value can carry.
 */
package com.evlavel.pcsc.modules.pcsc_core.card_optimization.parameters;

public class ConfigurationEnums {
    /**
     * Type of Uid to be used for binding with ride transactions.
     */
    public enum UidTypeEnum {
        /**
         * Serial number of uid as it is read by reader.
         */
        CARD_SERIAL,
        /**
         * ID printed on card.
         */
        PRINTED_ID,
        /**
         * Internal custom UID.
         */
        GENERATED_ID
    }

    public enum RiderTypeEnum {
        ANONYMOUS((byte) 0x00),
        ADULT((byte) 0x01),
        STUDENT((byte) 0x02),
        ELDERLY((byte) 0x03),
        HANDICAPPED((byte) 0x04),
        SPECIAL((byte) 0x05);

        private byte value;

        RiderTypeEnum(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Linear scan returning the rider type with that byte, or null for bytes outside 0x00 to
         * 0x05, e.g. 0x06.
         */
        public static RiderTypeEnum getEnum(byte value) {
            for (RiderTypeEnum riderType : RiderTypeEnum.values()) {
                if (riderType.value == value) {
                    return riderType;
                }
            }
            return null;
        }
    }

    /**
     * Unlike RiderTypeEnum, this offers no lookup from a byte back to a constant.
     */
    public enum CardTypeEnum {
        PERMANENT_PERSO((byte) 0x00),
        PERMANENT_ANONYM((byte) 0x01),
        LUC_ANONYM((byte) 0x02);

        private byte value;

        CardTypeEnum(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Held alongside a value in ValueOperatorPair. This enum only names the operations and does
     * not define how any of them is applied.
     */
    public enum OperatorEnum {
        ADD,
        SUBTRACT,
        MULTIPLY,
        DIVIDE,
        REPLACE,
        NONE
    }
}
