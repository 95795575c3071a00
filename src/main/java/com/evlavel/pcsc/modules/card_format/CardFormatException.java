/*
 * Defines a checked exception for card data that fails format or business checks, such as expiry,
 * blocking, missing funds or a signature mismatch. Each instance is built from one ErrorCode,
 * whose fixed message becomes the exception message. ErrorCode also maps a status byte back to its
 * constant, and getErrorCodeString uses that mapping to turn an arbitrary byte into text.
 */
package com.evlavel.pcsc.modules.card_format;

/**
 * Exception that occurs during processing data with stored format.
 */
public class CardFormatException extends Exception {

    private final ErrorCode errorCode;

    /**
     * Status bytes run from 0x00 to 0x08 in declaration order, each paired with its own message
     * text.
     */
    public enum ErrorCode {

        UNKNOWN_CARD_TYPE((byte) 0x00, "Unknown card type."),

        CARD_EXPIRED((byte) 0x01, "Card has expired."),

        CARD_BLOCKED((byte) 0x02, "Card is blocked."),

        NO_VALID_CONTRACTS((byte) 0x03, "Card has no valid contracts"),

        CONTRACT_EXPIRED((byte) 0x04, "Contract has expired."),

        EPURSE_NOT_ENOUGH_FUNDS((byte) 0x05, "Epurse has not enough funds to pay the ride."),

        WRONG_TYPE_OF_CONTRACT((byte) 0x06, "Wrong type of contract to continue journey process."),

        CORRUPTED_SALES_SIGNATURE((byte) 0x07, "Card is corrupted. Wrong sales signature."),

        CORRUPTED_STATE_SIGNATURE((byte) 0x08, "Card is corrupted. Wrong state signature.");

        private byte status;
        private String message;

         /**
          * Linear scan of values() by status byte; it returns null for a byte with no constant,
          * for example 0x09.
          */
         public static ErrorCode getErrorCode(byte errorStatus) {

            for (ErrorCode e: values()) {
                if (e.getStatus() == errorStatus) {
                    return e;
                }
            }

            return null;
        }

        ErrorCode(byte status, String message) {
             this.status = status;
             this.message = message;
        }

        public byte getStatus() { return this.status; }

        public String getMessage() { return this.message; }

    }

    /**
     * The message is taken from the code before the field is set; passing null fails with a
     * NullPointerException at error.getMessage().
     */
    public CardFormatException(ErrorCode error) {
        super(error.getMessage());

        this.errorCode = error;
    }

    /**
     * Works from the byte argument, not from this instance's stored code, so the text may describe
     * a different error than the one thrown. On a hit the lookup runs twice. An unmatched byte
     * such as 0x09 yields the fallback text rather than null.
     */
    public String getErrorCodeString(byte errorStatus) {
        if (ErrorCode.getErrorCode(errorStatus) != null) {
            return ErrorCode.getErrorCode(errorStatus).getMessage();
        }

        return "No error message for this code.";
    }
}
