package com.evlavel.pcsc.modules.pcsc_core.communication.readers;

/**
 * Holds only nested types. ReaderState is what ReaderManager.getReaderState returns.
 */
public class ReaderGlobals {

    /**
     * Describes the state the reader is in.
     *
     */
    public enum ReaderState {

        /**
         * The reader is activated in ISO 14443-3 mode.
         */
        ACTIVATED_LAYER3,
        /**
         * The reader is activated in ISO 14443-4 mode.
         */
        ACTIVATED_LAYER4,
        /**
         * The reader is not activated.
         */
        NONE
    }

}
