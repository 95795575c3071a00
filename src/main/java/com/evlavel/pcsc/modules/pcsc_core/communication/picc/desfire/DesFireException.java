/*
 * A checked exception that can carry a native card status byte, an ISO 7816 status byte, or both,
 * along with its message. It also has a table that maps a status, written as two hex characters,
 * to a fixed description. Each constructor sets only the status bytes it is given, and any status
 * left unset stays 0 because byte fields default to zero. getErrorCodeString turns a byte into hex
 * through ByteHelper, looks it up in ErrorCode, and returns either the matching description or a
 * fallback text.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire;

import com.evlavel.helper.helpers.ByteHelper;

public class DesFireException extends Exception {
	private static final long serialVersionUID = 8256588868692148522L;

	/**
	 * Only the constructors that take a native status set this field. The others leave it at 0, so
	 * a 0 here cannot tell "no status given" apart from a real zero.
	 */
	private byte nativeResponseStatus;
	/**
	 * Only the two constructors that take both status bytes set this field. Everywhere else it
	 * stays 0.
	 */
	private byte iso7816ResponseStatus;

	/**
	 * Severity tag stored on each ErrorCode. Every constant below is tagged ERROR.
	 */
	private static enum ErrorCodeType {
		WARNING, ERROR
	}

	/**
	 * Each constant's name is E followed by its status string, for example E9E for "9E". Lookups
	 * in getErrorCode match on the status string, not on the name.
	 */
	public static enum ErrorCode {
		E0E("0E", ErrorCodeType.ERROR,
				"Insufficient free user memory left for the application creation."),
		E1E("1E", ErrorCodeType.ERROR,
				"Integrity error in cryptogram or invalid secure messaging MAC (EV2 Secure Messaging)."),
		E40("40", ErrorCodeType.ERROR, "Targeted key does not exist."),
		E7E("7E", ErrorCodeType.ERROR, "Command size not allowed."),
		E9D("9D", ErrorCodeType.ERROR, "AID 0x000000 is not selected or targeted AKS key type is not of KeyType.AES "
				+ "while D40 and EV1 Secure Messaging are disabled."),
		E9E("9E", ErrorCodeType.ERROR, "Parameter value not allowed."), EA0("A0", ErrorCodeType.ERROR,
				"Application does not exist."), EAE("AE", ErrorCodeType.ERROR,
						"No active PICC Master Key authentication while required by Bit2 of the PICCKeySettings."),
		EBE("BE", ErrorCodeType.ERROR, "Attempt to read more records than have been written so far"), EDE(
				"DE",
				ErrorCodeType.ERROR,
				"An active application with the targeted Cmd.CreateApplication.AID already exists or "
						+ "An active application with the targeted Cmd.CreateApplication.ISOFileID (if present) already exists or "
						+ "An active application with the targeted\nCmd.CreateApplication.ISODFName (if present) already exists."), EEE(
								"EE", ErrorCodeType.ERROR, "Failure when reading or writing to non-volatile memory."), EF0("F0",
										ErrorCodeType.ERROR, "Targeted file does not exist in the targeted application."), E0F("0F",
												ErrorCodeType.ERROR, "General manipulation error.");

		private final String errorStatus;
		private final ErrorCodeType errorType;
		private final String errorMessage;

		ErrorCode(String errorStatus, ErrorCodeType errorType, String errorMessage) {
			this.errorStatus = errorStatus;
			this.errorType = errorType;
			this.errorMessage = errorMessage;
		}

		/**
		 * Walks values() in declaration order and compares with String.equals, so the match is
		 * exact and case-sensitive. Input "9E" returns E9E, but "9e" and null both return null.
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
			return this.errorStatus;
		}

		public ErrorCodeType getErrorType() {
			return this.errorType;
		}

		public String getErrorMessage() {
			return this.errorMessage;
		}
	}

		// Constructors
	public DesFireException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Stores both status bytes, for commands where the card reported a native and an ISO 7816
	 * status.
	 */
	public DesFireException(byte nativeResponseStatus, byte iso7816ResponseStatus, String message) {
		super(message);
		this.nativeResponseStatus = nativeResponseStatus;
		this.iso7816ResponseStatus = iso7816ResponseStatus;
	}
	public DesFireException(byte nativeResponseStatus, byte iso7816ResponseStatus, String message, Throwable cause) {
		super(message, cause);
		this.nativeResponseStatus = nativeResponseStatus;
		this.iso7816ResponseStatus = iso7816ResponseStatus;
	}

	public DesFireException(String message) {
		super(message);
	}

	/**
	 * Sets only the native status, so getIso7816ResponseStatus returns 0 for exceptions built this
	 * way.
	 */
	public DesFireException(byte nativeResponseStatus, String message) {
		super(message);
		this.nativeResponseStatus = nativeResponseStatus;
	}
	public DesFireException(byte nativeResponseStatus, String message, Throwable cause) {
		super(message, cause);
		this.nativeResponseStatus = nativeResponseStatus;
	}

	public byte getNativeResponseStatus() {
		return this.nativeResponseStatus;
	}
	public byte getIso7816ResponseStatus() {
		return iso7816ResponseStatus;
	}

	/**
	 * Reads neither status field of this instance; it translates whatever byte it is given. A
	 * message is found only if ByteHelper.byteToHexString produces the same form as the table
	 * keys. For example, 0x9E must become "9E" to return "Parameter value not allowed.". Any other
	 * byte returns the fallback text.
	 */
	public String getErrorCodeString(byte responseStatus) {
		String errorCode = ByteHelper.byteToHexString(responseStatus);
		if (DesFireException.ErrorCode.getErrorCode(errorCode) != null) {
			return DesFireException.ErrorCode.getErrorCode(errorCode).getErrorMessage();
		} else {
			return "No error message for this code.";
		}
	}
}
