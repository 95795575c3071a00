/*
 * Exception for reader and card failures that can carry either a single card status byte or a
 * reader status byte array, depending on which constructor is used. The nested ErrorCode table
 * maps hex status text to a message. getErrorCodeString converts a status byte to hex text and
 * looks up that message.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers;

import com.evlavel.helper.helpers.ByteHelper;

public class ReaderException extends Exception {

    private static final long serialVersionUID = 8256588868692148522L;
    /**
     * Set only by the byte constructors. Otherwise it stays 0.
     */
    private byte cardResponseStatus;
    /**
     * Set by the byte-array constructors and by the message-only constructor. The (message, cause)
     * constructor leaves it null.
     */
    private byte[] readerResponseStatus;

    /**
     * List of known error responses.
     *
     */

    public enum ErrorCode {

        /**
         * Matched as exact text, so a lookup succeeds only when the caller's string is precisely
         * "0F".
         */
        E0F("0F", ErrorCodeType.ERROR, "General manipulation error.");

        private final String errorStatus;
        private final ErrorCodeType errorType;
        private final String errorMessage;

        private ErrorCode(String errorStatus, ErrorCodeType errorType, String errorMessage) {
            this.errorStatus = errorStatus;
            this.errorType = errorType;
            this.errorMessage = errorMessage;
        }

        /**
         * Get error code based on status code
         * @param errorStatus
         * @return error object, or null if the status is unknown
         */
        public static ErrorCode getErrorCode(String errorStatus) {
            // Linear scan over the table. Unknown or null status text falls through to the null
            // return, and callers must check for it.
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
     * Internal error code type classification. There are two types, warnings and errors.
     * 
     */
    private enum ErrorCodeType {

        WARNING,
        ERROR
    }

    public ReaderException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ReaderException(final byte[] readerResponseStatus, final String message) {
        super(message);
        this.readerResponseStatus = readerResponseStatus;
    }

    public ReaderException(final byte[] readerResponseStatus, final String message,
            final Throwable cause) {
        super(message, cause);
        this.readerResponseStatus = readerResponseStatus;
    }

    public ReaderException(final byte cardResponseStatus, final String message) {
        super(message);
        this.cardResponseStatus = cardResponseStatus;
    }

    public ReaderException(final byte cardResponseStatus, final String message,
            final Throwable cause) {
        super(message, cause);
        this.cardResponseStatus = cardResponseStatus;
    }

    public ReaderException(final String message) {
        super(message);
        // 0xFF 0xFF is stored as the reader status when only a message is given.
        this.readerResponseStatus = new byte[]{(byte)0xFF, (byte)0xFF};
    }

    public byte getCardResponseStatus() {
        return cardResponseStatus;
    }

    public byte[] getReaderResponseStatus() {
        return readerResponseStatus;
    }

    /**
     * Get the error message from the given error code returned by the card
     * @param responseStatus card response status
     * @return error message
     */
    public String getErrorCodeString(byte responseStatus) {
        // The lookup succeeds only if byteToHexString produces exactly the text stored in an
        // ErrorCode entry. This method uses its argument, not the stored status fields.
        String errorCode = ByteHelper.byteToHexString(responseStatus);

        if (ErrorCode.getErrorCode(errorCode) != null)
            return ErrorCode.getErrorCode(errorCode).getErrorMessage();
        else
            return "No error message for this code.";
    }

}
