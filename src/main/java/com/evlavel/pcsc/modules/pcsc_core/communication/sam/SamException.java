/*
 * Carries a SAM failure together with the two status bytes (SW1 SW2) that caused it, and maps such
 * status words to fixed warning or error texts. The constructors that take no status store FF FF
 * instead. The nested ErrorCode table is searched by its four-hex-digit text. getErrorCodeString
 * converts a status array to that text and falls back to a generic message when the table has no
 * entry.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam;

import com.evlavel.helper.helpers.ByteHelper;

public class SamException extends Exception {

    private static final long serialVersionUID = 8256588868692148522L;

    /**
     * Data from status word/response status - SW1 and SW2
     */
    private byte[] responseStatus;

    /**
     * Only labels each table entry. Nothing in this class branches on it.
     */
    private enum ErrorCodeType {
        WARNING,
        ERROR
    }

    /**
     * Each constant pairs a status word, written as four uppercase hex digits, with its class and
     * message. The constant name is that text prefixed by W for warnings or E for errors. No
     * status text appears twice, so a lookup matches at most one constant.
     */
    public enum ErrorCode {
        // Warnings (state of non-volatile memory unchanged)
        W6200("6200", ErrorCodeType.WARNING, "No information given."),
        W6281("6281", ErrorCodeType.WARNING, "Part of returned data may be corrupted."),
        W6282("6282", ErrorCodeType.WARNING, "End of file or record reached before reading Ne bytes."),
        W6283("6283", ErrorCodeType.WARNING, "Selected file deactivated."),
        W6284("6284", ErrorCodeType.WARNING, "File control information not formatted according to 5.3.3."),
        W6285("6285", ErrorCodeType.WARNING, "Selected file in termination state."),
        W6286("6286", ErrorCodeType.WARNING, "No input data available from a sensor on the card."),

        W6300("6300", ErrorCodeType.WARNING, "No information given."),
        W6381("6381", ErrorCodeType.WARNING, "File filled up by the last write."),
        // Errors (state of non-volatile memory unchanged)
        E6400("6400", ErrorCodeType.ERROR, "EEPROM busy, access collision, memory range cannot be mapped, execution error."),
        E6401("6401", ErrorCodeType.ERROR, "Reader IC interface error, immediate response required by the card."),

        E6500("6500", ErrorCodeType.ERROR, "No information given."),
        E6502("6502", ErrorCodeType.ERROR, "SAM key reference number invalid."),
        E6503("6503", ErrorCodeType.ERROR, "SAM key usage counter number invalid."),
        E6581("6581", ErrorCodeType.ERROR, "Memory failure. EEPROM high voltage failure; SAM permanently disabled."),

        E6700("6700", ErrorCodeType.ERROR, "Invalid L_c - Wrong length of the APDU."),

        E6800("6800", ErrorCodeType.ERROR, "No information given."),
        E6881("6881", ErrorCodeType.ERROR, "Logical channel not supported."),
        E6882("6882", ErrorCodeType.ERROR, "Secure messaging not supported."),
        E6883("6883", ErrorCodeType.ERROR, "Last command of the chain expected. Running command aborted, new command ignored."),
        E6884("6884", ErrorCodeType.ERROR, "Command chaining not supported."),

        E6900("6900", ErrorCodeType.ERROR, "No information given."),
        E6981("6981", ErrorCodeType.ERROR, "Command incompatible with file structure."),
        E6982("6982", ErrorCodeType.ERROR, "Security status not satisfied."),
        E6983("6983", ErrorCodeType.ERROR, "Authentication method blocked."),
        E6984("6984", ErrorCodeType.ERROR, "Reference data not usable."),
        E6985("6985", ErrorCodeType.ERROR, "Conditions of use not satisfied."),
        E6986("6986", ErrorCodeType.ERROR, "Command not allowed (no current EF)."),
        E6987("6987", ErrorCodeType.ERROR, "Expected secure messaging data objects missing."),
        E6988("6988", ErrorCodeType.ERROR, "Incorrect secure messaging data objects."),

        E6A00("6A00", ErrorCodeType.ERROR, "No information given."),
        E6A80("6A80", ErrorCodeType.ERROR, "Incorrect parameters in the command data field."),
        E6A81("6A81", ErrorCodeType.ERROR, "Function not supported."),
        E6A82("6A82", ErrorCodeType.ERROR, "No valid key version found. Key number is out of range."),
        E6A83("6A83", ErrorCodeType.ERROR, "Record not found."),
        E6A84("6A84", ErrorCodeType.ERROR, "SAM Host protection error."),
        E6A85("6A85", ErrorCodeType.ERROR, "Nc inconsistent with TLV structure."),
        E6A86("6A86", ErrorCodeType.ERROR, "Incorrect parameters P1 and/or P2."),
        E6A87("6A87", ErrorCodeType.ERROR, "Nc inconsistent with parameters P1 and/or P2."),
        E6A88("6A88", ErrorCodeType.ERROR, "Referenced data or reference data not found (exact meaning depending on the command)."),
        E6A89("6A89", ErrorCodeType.ERROR, "File already exists."),
        E6A8A("6A8A", ErrorCodeType.ERROR, "DF name already exists."),

        E6C00("6C00", ErrorCodeType.ERROR, "Invalid L_e."),

        E6D00("6D00", ErrorCodeType.ERROR, "Instruction code not supported or invalid or not available in the current state of the SAM."),

        E6E00("6E00", ErrorCodeType.ERROR, "Class not supported."),

        E6F00("6F00", ErrorCodeType.ERROR, "No precise diagnosis (physical address invalid, EEPROM error, no correct key loaded for cryptographic operation, "
                + "improper length for cryptographic operation, internal limit exceeded...)."),
        E90BE("90BE", ErrorCodeType.ERROR, "MIFARE PICC sent incorrect amount of data, wrong length of CMAC."),
        E90BF("90BF", ErrorCodeType.ERROR, "MIFARE PICC returned error."),
        E90E0("90E0", ErrorCodeType.ERROR, "No response from card (no card in field)."),
        E901E("901E", ErrorCodeType.ERROR, "Mismatching CMACs."),
        E90E2("90E2", ErrorCodeType.ERROR, "Parity error."),
        E90E3("90E3", ErrorCodeType.ERROR, "Buffer overflow."),
        E90E4("90E4", ErrorCodeType.ERROR, "(N)ACK expected, CRC mismatch."),
        E90E5("90E5", ErrorCodeType.ERROR, "RF field inactive."),
        E90E6("90E6", ErrorCodeType.ERROR, "Temperature error."),
        E90E7("90E7", ErrorCodeType.ERROR, "FIFO write error."),
        E90E8("90E8", ErrorCodeType.ERROR, "Collision error."),
        E90E9("90E9", ErrorCodeType.ERROR, "Internal transaction buffer overflow (more than 256 bytes received from the card)."),
        E90EA("90EA", ErrorCodeType.ERROR, "UID check byte (BCC) incorrect."),
        E90EB("90EB", ErrorCodeType.ERROR, "Incorrect block number."),
        E90EC("90EC", ErrorCodeType.ERROR, "ATS length byte does not match actual length of received ATS or PPS response invalid (incorrect length or PPSS byte); "
                + "block length or PCB invalid; incorrect (no R-block or I-block) answer received."),
        E90ED("90ED", ErrorCodeType.ERROR, "User buffer length below ISO14443-4 minimum; invalid UID bit count (too many bits received); CID, NAD either not expected, missing or incorrect.");
        private String errorStatus;
        private ErrorCodeType errorType;
        private String errorMessage;

        private ErrorCode(String errorStatus, ErrorCodeType errorType, String errorMessage) {
            this.errorStatus = errorStatus;
            this.errorType = errorType;
            this.errorMessage = errorMessage;
        }

        /**
         * Scans all constants in declaration order and compares with String.equals, so the match
         * is exact and case-sensitive: 6A82 returns E6A82, while 6a82 finds nothing. Unknown text
         * returns null. A null argument also returns null, because equals is called on the stored
         * text.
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
     * Used when no status word is available. The default FF FF has no ErrorCode entry, so
     * getErrorCodeString on it gives the fallback text.
     */
    public SamException(String string, Throwable thrwbl) {
        super(string, thrwbl);
        //default error response status
        responseStatus = new byte[]{(byte) 0xFF, (byte) 0xFF};
    }

    /**
     * The array is stored as given, without a copy, so later changes made by the caller show
     * through getResponseStatus.
     */
    public SamException(byte[] responseStatus, String string) {
        super(string);
        this.responseStatus = responseStatus;
    }

    public SamException(byte[] responseStatus, String message, Throwable throwable) {
        super(message, throwable);
        this.responseStatus = responseStatus;
    }

    /**
     * Same FF FF default as the message-and-cause constructor.
     */
    public SamException(String string) {
        super(string);
        //default error response status
        responseStatus = new byte[]{(byte) 0xFF, (byte) 0xFF};
    }

    /**
     * @return the responseStatus/status word
     */
    public byte[] getResponseStatus() {
        // Returns the stored array itself, so a caller that changes it also changes what this
        // exception reports.
        return responseStatus;
    }

    /**
     *
     * @param responseStatus - response status word from the last transmit.
     * @return error code string message
     */
    public String getErrorCodeString(byte[] responseStatus) {
        // Works on the argument, not on the stored responseStatus, so to describe this exception
        // pass getResponseStatus(). Example: if {0x6A, 0x82} renders as 6A82, the E6A82 message
        // about no valid key version is returned. FF FF has no entry and yields the fallback text.
        String errorCode = ByteHelper.byteArrayToHexString(responseStatus);
        // On a hit the lookup runs twice. Both calls return the same constant, since the table is
        // fixed.
        if (ErrorCode.getErrorCode(errorCode) != null) {
            return ErrorCode.getErrorCode(errorCode).getErrorMessage();
        }
        return "No error message for this code.";
    }
}
