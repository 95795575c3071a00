/*
 * Exception for failed card exchanges, optionally carrying the status byte the card returned.
 * ErrorCode maps two-character hex status strings to readable messages. getErrorCodeString turns a
 * status byte into one of those messages through ByteHelper's hex rendering.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus;

import com.evlavel.helper.helpers.ByteHelper;

public class MfPlusException extends Exception {
    private static final long serialVersionUID = 8256588868692148522L;

    /**
     * Severity tag for each code; every current entry is ERROR.
     */
    private enum ErrorCodeType {
        WARNING,
        ERROR
    }

    public enum ErrorCode {
        E06("06", ErrorCodeType.ERROR, "Authentication Error."),
        E07("07", ErrorCodeType.ERROR, "Command overflow."),
        E08("08", ErrorCodeType.ERROR, "Invalid MAC."),
        E09("09", ErrorCodeType.ERROR, "Invalid block number."),
        E0A("0A", ErrorCodeType.ERROR, "Non existing block number."),
        E0B("0B", ErrorCodeType.ERROR, "Conditions of use not satisfied."),
        E0C("0C", ErrorCodeType.ERROR, "Length error."),
        E0F("0F", ErrorCodeType.ERROR, "General manipulation error.");

        private final String errorStatus;
        private final ErrorCodeType errorType;
        private final String errorMessage;

        ErrorCode(String errorStatus, ErrorCodeType errorType, String errorMessage) {
            this.errorStatus = errorStatus;
            this.errorType = errorType;
            this.errorMessage = errorMessage;
        }

        /**
         * Linear scan with exact, case-sensitive string equality; returns null when no entry
         * matches, so callers must check before dereferencing.
         */
        public static ErrorCode getErrorCode(String errorStatus) {
            for (ErrorCode e : ErrorCode.values()) {
                if (e.getErrorStatus().equals(errorStatus)) {
                    return e;
                }
            }
            return null;
        }

        public String getErrorStatus() {
            return errorStatus;
        }

        public ErrorCodeType getErrorType() {
            return errorType;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * Stays 0 when built with only a message and cause; the message-only constructor sets 0xFF
     * instead.
     */
    private byte responseStatus;

    public MfPlusException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * PiccManagerMfPlusS passes the first or second-to-last reply byte here as the status.
     */
    public MfPlusException(byte responseStatus, String message) {
        super(message);
        this.responseStatus = responseStatus;
    }

    public MfPlusException(byte responseStatus, String message, Throwable cause) {
        super(message, cause);
        this.responseStatus = responseStatus;
    }

    public MfPlusException(String message) {
        super(message);
        this.responseStatus = (byte) 0xFF;
    }

    public byte getResponseStatus() {
        return responseStatus;
    }

    /**
     * Works on the argument, not the stored responseStatus; any byte whose hex form is absent from
     * ErrorCode, such as 0x90, gets the fallback text.
     */
    public String getErrorCodeString(byte responseStatus) {
        String errorCode = ByteHelper.byteToHexString(responseStatus);
        // The lookup runs twice: once to test for null, once to read the message.
        if (ErrorCode.getErrorCode(errorCode) != null) {
            return ErrorCode.getErrorCode(errorCode).getErrorMessage();
        }
        return "No error message for this code.";
    }
}
