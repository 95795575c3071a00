package com.evlavel.pcsc.modules.pcsc_core.communication.picc.ultralight;

import com.evlavel.helper.helpers.ByteHelper;

/**
 * The UltralightException class extends Exception class and provides functions for error processing.
 */
public class UltralightException extends Exception {

    private static final long serialVersionUID = 8256588868692148522L;
    /**
     * Left at 0 by the constructor taking message and cause, and set to -1 by the message-only
     * constructor.
     */
    private byte responseStatus;

    /**
     * Error code severity.
     */
    private enum ErrorCodeType {
        /**
         * Severity attached to each ErrorCode. All current codes are ERROR.
         */
        WARNING, ERROR
    }

    /**
     *  Error code; the last byte of returned error code.
     */
    public enum ErrorCode {
        /**
         * The status strings are compared with ByteHelper.byteToHexString output, so they must
         * match its spelling or the lookup misses.
         */
        E02("02", ErrorCodeType.ERROR, "EEPROM write error."), E01("01", ErrorCodeType.ERROR, "Parity or CRC error."), E00("00", ErrorCodeType.ERROR, "PICC error.");

        private final String errorStatus;
        private final ErrorCodeType errorType;
        private final String errorMessage;

        ErrorCode(String errorStatus, ErrorCodeType errorType, String errorMessage) {
            this.errorStatus = errorStatus;
            this.errorType = errorType;
            this.errorMessage = errorMessage;
        }

        public static ErrorCode getErrorCode(String errorStatus) {
            for (ErrorCode e : ErrorCode.values()) {
                if (e.getErrorStatus().equals(errorStatus)) {
                    return e;
                }
            }

            // Unknown statuses give null, so callers must check for it, as getErrorCodeString
            // does.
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
     * Instantiates a new UltralightException.
     *
     * @param message
     *            - the message during the error.
     * @param cause
     *            - the cause of the error.
     */
    public UltralightException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Instantiates a new UltralightException.
     *
     * @param responseStatus  - the last byte of the status code.
     * @param message  - the message during the error.
     */
    public UltralightException(byte responseStatus, String message) {
        super(message);
        this.responseStatus = responseStatus;
    }

    /**
     * Instantiates a new UltralightException.
     *
     * @param responseStatus  - the status code.
     * @param message  - the message during the error.
     * @param cause  - the cause of the error.
     */
    public UltralightException(byte responseStatus, String message, Throwable cause) {
        super(message, cause);
        this.responseStatus = responseStatus;
    }

    /**
     * Instantiates a new UltralightException.
     *
     * @param message  - the message during the error.
     */
    public UltralightException(String message) {
        super(message);
        // -1 marks an error that carries no card status byte.
        responseStatus = (byte) -1;
    }

    /**
     * Gets the response status.
     *
     * @return  - the last byte of response status.
     */
    public byte getResponseStatus() {
        return responseStatus;
    }

    /**
     * Gets the error message for a response status.
     *
     * @param responseStatus the response status.
     * @return the error message.
     */
    public String getErrorCodeString(byte responseStatus) {
        // Looks up the parameter, not the stored responseStatus. Statuses outside ErrorCode,
        // including -1, get the fallback text.
        String errorCode = ByteHelper.byteToHexString(responseStatus);
        if (ErrorCode.getErrorCode(errorCode) != null) {
            return ErrorCode.getErrorCode(errorCode).getErrorMessage();
        }

        return "No error message for this code.";
    }
}
