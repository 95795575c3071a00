/*
 * Groups the byte codes the card format uses for block status, fare item types and categories,
 * product types, item status, activities, boarding, devices and transit types. Each enum fixes one
 * byte per constant and exposes it through getValue; that is the value to write or compare, not
 * the ordinal. Only some enums offer a reverse lookup from byte to constant. Those lookups scan
 * values() in declaration order and return null for an unmatched byte, so callers must check for
 * null before use.
 */
package com.evlavel.pcsc.modules.card_format;

/**
 * Holds only nested enums and has no state or methods of its own.
 */
public class CardEnums {

    /**
     * Block state codes 0x00 to 0x02; getCardBlockStatus maps a raw byte back to a constant.
     */
    public enum CardBlockStatusEnum {

        NOT_BLOCKED((byte) 0x00),

        BLOCKED((byte) 0x01),

        PERMANENTLY_BLOCKED((byte) 0x02);

        /**
         * Set once per constant by the constructor and never changed afterwards.
         */
        private final byte value;

        CardBlockStatusEnum(byte value) {
            this.value = value;
        }

        /**
         * Static method for finding card block status based on byte representation.
         * @param status Byte representation of card block status
         * @return Block status if it is defined value or null in case it is unknown value
         */
        public static CardBlockStatusEnum getCardBlockStatus(byte status) {

            // Compares byte with byte, both widened to int with their sign, so matching is exact.
            // For example, 0x01 returns BLOCKED, while a negative input such as (byte) 0xFF finds
            // no constant.
            for (CardBlockStatusEnum e: values()) {
                if (e.getValue() == status) {
                    return e;
                }
            }

            // Reached for any byte other than 0x00, 0x01 or 0x02.
            return null;
        }

        public byte getValue() { return this.value; }

    }

    /**
     * Type codes for fare items. Code 0x03 is not assigned, so PENALTY_ELECTRONIC_TICKET has
     * ordinal 3 but value 0x04, and every later constant's ordinal is one below its value. No
     * byte-to-constant lookup is defined here, so decoding a stored type needs its own search over
     * values().
     */
    public enum FareItemTypeEnum {

        PRODUCT_TICKET((byte) 0x00),

        PRODUCT_UPGRADE_TICKET((byte) 0x01),

        PENALTY_TICKET((byte) 0x02),

        PENALTY_ELECTRONIC_TICKET((byte) 0x04),

        SINGLE_RIDE_TICKET((byte) 0x05),

        SINGLE_RIDE_ELECTRONIC_TICKET((byte) 0x06),

        SINGLE_RIDE_GROUP_TICKET((byte) 0x07),

        SINGLE_RIDE_GROUP_ELECTRONIC_TICKET((byte) 0x08),

        EXTENSION_SINGLE_RIDE_TICKET((byte) 0x09),

        EXTENSION_SINGLE_RIDE_ELECTRONIC_TICKET((byte) 0x0A),

        PARDON_SINGLE_RIDE_TICKET((byte) 0x0B),

        SINGLE_JOURNEY_TICKET((byte) 0x0C),

        JOURNEY_TICKET((byte) 0x0D),

        JOURNEY_GROUP_TICKET((byte) 0x0E),

        JOURNEY_ELECTRONIC_TICKET((byte) 0x0F),

        JOURNEY_GROUP_ELECTRONIC_TICKET((byte) 0x10),

        SINGLE_JOURNEY_UPGRADE_TICKET((byte) 0x11),

        JOURNEY_UPGRADE_TICKET((byte) 0x12),

        THIRD_PARTY_SALE_TICKET((byte) 0x13),

        THIRD_PARTY_SALE_ELECTRONIC_TICKET((byte) 0x14),

        PERSON_TALLIES((byte) 0x15),

        NON_PERSON_TALLIES((byte) 0x16),

        CREDIT_EPURSE_SMARTCARD((byte) 0x17),

        CREDIT_EPURSE_ACCOUNT((byte) 0x18),

        CREDIT_BONUS_EPURSE_SMARTCARD((byte) 0x19),

        CREDIT_BONUS_EPURSE_ACCOUNT((byte) 0x1A),

        REFUND_EPURSE_SMARTCARD((byte) 0x1B),

        REFUND_EPURSE_ACCOUNT((byte) 0x1C),

        JOURNEY_SMARTCARD((byte) 0x1D),

        JOURNEY_EPURSE_SMARTCARD((byte) 0x1E),

        JOURNEY_EPURSE_ACCOUNT((byte) 0x1F),

        JOURNEY_GROUP_SMARTCARD((byte) 0x20),

        JOURNEY_GROUP_EPURSE_SMARTCARD((byte) 0x21),

        JOURNEY_GROUP_EPURSE_ACCOUNT((byte) 0x22),

        SINGLE_RIDE_EPURSE_SMARTCARD((byte) 0x23),

        SINGLE_RIDE_EPURSE_SMARTCARD_CAPPING((byte) 0x24),

        SINGLE_RIDE_EPURSE_ACCOUNT_CAPPING((byte) 0x25),

        JOURNEY_EPURSE_SMARTCARD_CAPPING((byte) 0x26),

        JOURNEY_EPURSE_ACCOUNT_CAPPING((byte) 0x27),

        SINGLE_RIDE_EPURSE_ACCOUNT((byte) 0x28),

        SINGLE_RIDE_GROUP_EPURSE_SMARTCARD((byte) 0x29),

        SINGLE_RIDE_GROUP_EPURSE_ACCOUNT((byte) 0x2A),

        ISSUE_SMARTCARD((byte) 0x2B),

        REISSUE_SMARTCARD((byte) 0x2C),

        ASSIGN_RIDER_TYPE_SMARTCARD((byte) 0x2D),

        CREATE_EPURSE_SMARTCARD((byte) 0x2E),

        BLOCK_SMARTCARD((byte) 0x2F),

        BLOCK_ACCOUNT((byte) 0x30),

        UNBLOCK_SMARTCARD((byte) 0x31),

        UNBLOCK_ACCOUNT((byte) 0x32),

        PRODUCT_SMARTCARD((byte) 0x33),

        BLOCK_PRODUCT_SMARTCARD((byte) 0x34),

        UNBLOCK_PRODUCT_SMARTCARD((byte) 0x35),

        FREEZE_PRODUCT_SMARTCARD((byte) 0x36),

        UNFREEZE_PRODUCT_SMARTCARD((byte) 0x37),

        FREEZE_PRODUCT_ACCOUNT((byte) 0x38),

        UNFREEZE_PRODUCT_ACCOUNT((byte) 0x39),

        BLOCK_PRODUCT_ACCOUNT((byte) 0x3A),

        UNBLOCK_PRODUCT_ACCOUNT((byte) 0x3B),

        PRODUCT_ACCOUNT((byte) 0x3C),

        PRODUCT_UPGRADE_SMARTCARD((byte) 0x3D),

        PRODUCT_UPGRADE_ACCOUNT((byte) 0x3E),

        PENATLTY_SMARTCARD((byte) 0x3F),

        PENALTY_SMARTCARD((byte) 0x40),

        CREDIT_DEPOSIT_SMARTCARD((byte) 0x41),

        REFUND_DEPOSIT_SMARTCARD((byte) 0x42),

        DEBIT_EPURSE_SMARTCARD((byte) 0x43),

        DEBIT_EPURSE_ACCOUNT((byte) 0x44),

        RETURN_SINGLE_RIDE_TICKET((byte) 0x45),

        RETURN_SINGLE_RIDE_ELECTRONIC_TICKET((byte) 0x46),

        RETURN_SINGLE_RIDE_GROUP_TICKET((byte) 0x47),

        RETURN_SINGLE_RIDE_GROUP_ELECTRONIC_TICKET((byte) 0x48),

        /**
         * Highest code in use, 0x49, which still fits in a signed byte without wrapping.
         */
        RESET_CAPPING_SMARTCARD((byte) 0x49);


        private final byte value;

        FareItemTypeEnum(byte value) {
            this.value = value;
        }

        public byte getValue() { return this.value; }

    }

    /**
     * Category codes contiguous from 0x00 to 0x16 in declaration order, so ordinal and value
     * coincide here. Stored bytes should still come from getValue so that reordering the constants
     * cannot change them.
     */
    public enum FareItemCategoryEnum {

        FARE_PRODUCT((byte) 0x00),

        FARE_THIRD_PARTY_SALE_ITEM((byte) 0x01),

        FARE_SINGLE_RIDE((byte) 0x02),

        FARE_SINGLE_RIDE_GROUP((byte) 0x03),

        FARE_TALLY_ITEM((byte) 0x04),

        FARE_PENALTY_ITEM((byte) 0x05),

        FARE_EPURSE((byte) 0x06),

        FARE_JOURNEY((byte) 0x07),

        FARE_JOURNEY_GROUP((byte) 0x08),

        INIT_SMARTCARD((byte) 0x09),

        HOT_LIST_SMARTCARD((byte) 0x0A),

        FARE_FREE_ITEM((byte) 0x0B),

        FARE_DEPOSIT_ITEM((byte) 0x0C),

        BLOCK_TYPE((byte) 0x0D),

        FARE_RETURN_SINGLE_RIDE((byte) 0x0E),

        FARE_RETURN_SNGLE_RIDE_GROUP((byte) 0x0F),

        RESET_CAPPING_COUNTERS((byte) 0x10),

        FARE_JOURNEY_TRANSFER((byte) 0x11),

        FARE_JOURNEY_TRANSFER_GROUP((byte) 0x12),

        FARE_JOURNEY_UPGRADE((byte) 0x13),

        FARE_JOURNEY_UPGRADE_GROUP((byte) 0x14),

        FARE_JOURNEY_TRANSFER_UPGRADE((byte) 0x15),

        FARE_JOURNEY_TRANSFER_UPGRADE_GROUP((byte) 0x16);


        private final byte value;

        FareItemCategoryEnum(byte value) {
            this.value = value;
        }

        public byte getValue() { return this.value; }

    }

    /**
     * Product type codes 0x00 to 0x04 with UNDEFINED at zero, so a zero byte decodes to UNDEFINED
     * rather than null.
     */
    public enum FareProductTypeEnum {

        UNDEFINED((byte) 0x00),

        EPURSE((byte) 0x01),

        PERIOD_PASS((byte) 0x02),

        AUXILIARY((byte) 0x03),

        STORED_RIDES((byte) 0x04);

        private final byte value;

        FareProductTypeEnum(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return this.value;
        }

        /**
         * Static method for finding fare product type based on byte representation.
         * @param value Byte representation of fare product type
         * @return Fare product type if it is defined value or null in other cases
         */
        public static FareProductTypeEnum getFareProductType(byte value) {
            // Linear scan over the five constants: 0x02 returns PERIOD_PASS, while 0x05 matches
            // nothing and falls through to null.
            for (FareProductTypeEnum e : values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return null;
        }

    }

    /**
     * Class describing fare item status.
     */
    public enum FareItemStatusEnum {

        /**
         * A zero status byte decodes to INVALID, not to null.
         */
        INVALID((byte) 0x00),

        ACTIVE((byte) 0x01),

        BLOCKED((byte) 0x02),

        PENDING((byte) 0x03),

        FROZEN((byte) 0x04),

        /**
         * Highest defined status; getFareItemStatus returns null for anything from 0x06 upward and
         * for negative bytes.
         */
        OTHER((byte) 0x05);

        private final byte value;

        FareItemStatusEnum(byte value) {
            this.value = value;
        }

        public byte getValue() { return this.value;
        }

        /**
         * Static method for finding fare item status based on byte representation.
         * @param value Byte representation of fare item status
         * @return Item status if it is defined value or null in case it is reserved or unknown value
         */
        public static FareItemStatusEnum getFareItemStatus(byte value) {

            // Same linear scan as the other lookups; the first constant whose byte equals the
            // input wins, and the values are distinct, so at most one can match.
            for (FareItemStatusEnum e: values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }

            return null;
        }
    }

    /**
     * Activity codes 0x00 to 0x15 with no reverse lookup. Each reversal sits directly after the
     * activity it reverses and has that activity's value plus one, for example ISSUE 0x00 and
     * ISSUE_REVERSAL 0x01.
     */
    public enum ActivityTypeEnum {

        ISSUE((byte) 0x00),

        ISSUE_REVERSAL((byte) 0x01),

        EXTENSION_ISSUE((byte) 0x02),

        VALIDATION((byte) 0x03),

        VALIDATION_REVERSAL((byte) 0x04),

        FIRST_VALIDATION((byte) 0x05),

        FIRST_VALIDATION_REVERSAL((byte) 0x06),

        TALLY_COUNTING((byte) 0x07),

        ISSUE_AND_VALIDATION((byte) 0x08),

        ISSUE_AND_VALIDATION_REVERSAL((byte) 0x09),

        PENALTY_ISSUE((byte) 0x0A),

        PENALTY_ISSUE_REVERSAL((byte) 0x0B),

        PENALTY_ISSUE_AND_PAYMENT((byte) 0x0C),

        PENALTY_ISSUE_AND_PAYMENT_REVERSAL((byte) 0x0D),

        PENALTY_PAYMENT((byte) 0x0E),

        PENALTY_PAYMENT_REVERSAL((byte) 0x0F),

        INSPECTION((byte) 0x10),

        CREDIT((byte) 0x11),

        DEBIT((byte) 0x12),

        ACTION_EXECUTED((byte) 0x13),

        MANAGE_SMARTCARD((byte) 0x14),

        MANAGE_ACCOUNT((byte) 0x15);

        private final byte value;

        ActivityTypeEnum(byte value) {
            this.value = value;
        }

        public byte getValue() { return this.value; }

    }

    /**
     * Four boarding codes from 0x00 to 0x03; no lookup from byte is provided.
     */
    public enum BoardingActivityEnum {

        ISSUING((byte) 0x00),

        BOARDING((byte) 0x01),

        ALIGHTING((byte) 0x02),

        BOARDING_ALIGHTING((byte) 0x03);


        private final byte value;

        BoardingActivityEnum(byte value) {
            this.value = value;
        }

        public byte getValue() { return this.value; }

    }

    /**
     * Device codes start at 0x01, so ordinal and value differ by one: VEHICLE_VALIDATOR is ordinal
     * 0 but value 0x01, and 0x00 has no constant.
     */
    public enum DeviceTypeEnum {

        VEHICLE_VALIDATOR((byte) 0x01),

        VEHICLE_GATE((byte) 0x02),

        VEHICLE_TICKETING_MACHINE((byte) 0x03),

        VEHICLE_DRIVER_CONSOLE((byte) 0x04),

        VEHICLE_VENDING_MACHINE((byte) 0x05),

        STATION_GATE((byte) 0x06),

        STATION_VENDING_MACHINE((byte) 0x07),

        STATION_STATUS_CHECKER((byte) 0x08),

        OFFICE_PERSONALISATION_STATION((byte) 0x09),

        OFFICE_POS((byte) 0x0A),

        MOBILE_INSPECTION_DEVICE((byte) 0x0B),

        MOBILE_TICKETING_MACHINE((byte) 0x0C),

        MOBILE_VALIDATOR((byte) 0x0D),

        MOBILE_PHONE((byte) 0x0E),

        NETWORK_WEB_PORTAL((byte) 0x0F),

        CENTRAL_SYSTEM((byte) 0x10),

        NETWORK_MOBILE_TICKETING_PORTAL((byte) 0x11),

        OFFICE_INITIALIZATION_STATION((byte) 0x12);

        private final byte value;

        DeviceTypeEnum(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return this.value;
        }

        /**
         * Scans values() for a matching byte. It returns null for 0x00, for anything above 0x12
         * and for negative bytes, like the other lookups here.
         */
        public static DeviceTypeEnum getDeviceType(byte value) {
            for (DeviceTypeEnum e : values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Holds a single code, JOURNEY_LEG at 0x05, with no lookup method.
     */
    public enum ActiveTransitTypeEnum {

        JOURNEY_LEG((byte) 0x05);

        private final byte value;

        ActiveTransitTypeEnum(byte value) {
            this.value = value;
        }

        public byte getValue() { return this.value; }

    }
}
