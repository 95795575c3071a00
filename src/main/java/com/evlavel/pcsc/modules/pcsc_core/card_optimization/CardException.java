/*
 * Checked exception for failed card operations. It is built either from free text (optionally with
 * a cause) or from an ErrorCode, whose one-byte status maps to a fixed message. The ErrorCode
 * constructor keeps the code and uses that code's text as the exception message.
 */
package com.evlavel.pcsc.modules.pcsc_core.card_optimization;

public class CardException extends Exception {

    /**
     * Set only by the ErrorCode constructor, so it stays null for exceptions built from plain
     * text.
     */
    private ErrorCode error;


    public enum ErrorCode {
        NO_FUNDS((byte) 0x01, "Unsufficient funds or all rides consumed."),
        NO_KEY_DEFINITION((byte) 0x02, "Key data definition not loaded."),
        NO_SELECTED_APP((byte) 0x03, "Application not selected."),
        NOT_SUPPORTED((byte) 0x04, "Function not supported"),
        WRONG_FILE_TYPE((byte) 0x05, "Wrong file type."),
        SAM_KEY_NOT_FOUND((byte) 0x06, "Key was not found on SAM"),
        UNKNOWN_CONTRACT((byte) 0x07, "Unknown contract.");

        private byte errorStatus;
        private String message;

        ErrorCode(byte status, String message) {
            this.errorStatus = status;
            this.message = message;
        }

        public byte getErrorStatus() {
            return errorStatus;
        }

        public String getErrorMessage() {
            return message;
        }

        /**
         * Scans the constants in declaration order and returns the first whose status equals the
         * byte, or null for unlisted bytes such as 0x08.
         */
        public static ErrorCode getErrorCode(byte errorStatus) {
            for (ErrorCode e : ErrorCode.values()) {
                if (e.getErrorStatus() == errorStatus) {
                    return e;
                }
            }
            return null;
        }

        /**
         * Looks up by the argument, not by this constant, so 0x02 yields the NO_KEY_DEFINITION
         * text whichever constant it is called on. Unlisted bytes get the fallback text.
         */
        public String getErrorCodeString(byte responseStatus) {
            if (getErrorCode(responseStatus) != null) {
                return getErrorCode(responseStatus).getErrorMessage();
            }
            return "No error message for this code.";
        }
    }


    public CardException(String message) {
        super(message);
    }

    public CardException(String message, Throwable cause) {
        super(message, cause);
    }

    public CardException(ErrorCode error) {
        // The listed statuses are distinct, so looking up the constant's own status returns that
        // same constant's message.
        super(error.getErrorCodeString(error.getErrorStatus()));
        this.error = error;
    }
}
