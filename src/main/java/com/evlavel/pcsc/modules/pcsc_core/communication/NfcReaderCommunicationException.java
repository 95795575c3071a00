/*
 * Checked exception with an optional message, declared by the communication managers' transmitting
 * calls.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication;

public class NfcReaderCommunicationException extends Exception {

    public NfcReaderCommunicationException() {
        super();
    }

    public NfcReaderCommunicationException(String message) {
        super(message);
    }

}
