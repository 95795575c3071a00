package com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduCommand;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.KeyManagerCommands;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KucEntry;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

/**
 * The type Key manager base - provide the access to the key management.
 */
public abstract class KeyManagerBase implements KeyManager {

    private static Logger LOGGER;

    /**
     * Every command in this class is transmitted through this one manager.
     */
    private final SamManager samManager;

    /**
     * The enum RamKeyEntryNumber.
     */
    public enum RamKeyEntryNumber {
        /**
         * E0 ram key entry number.
         */
        E0((byte) 0xe0),
        /**
         * E1 ram key entry number.
         */
        E1((byte) 0xe1),
        /**
         * E2 ram key entry number.
         */
        E2((byte) 0xe2),
        /**
         * E3 ram key entry number.
         */
        E3((byte) 0xe3);

        /**
         * This byte is sent as the target entry number in deriveKey. The constants cover 0xE0 to
         * 0xE3.
         */
        private byte value;

        RamKeyEntryNumber(byte value) {
            this.value = value;
        }

        /**
         * Gets value.
         *
         * @return the value
         */
        public byte getValue() {
            return value;
        }
    }

    /**
     * Instantiates a new Key manager base.
     *
     * @param samManager the sam manager
     */
    public KeyManagerBase(SamManager samManager) {

        this.samManager = samManager;
    }

    /**
     * Gets sam manager.
     *
     * @return the sam manager
     */
    public SamManager getSamManager() {
        return samManager;
    }

    /**
     * All four fields of the entry go into one command. A null kucEntry throws
     * NullPointerException before anything is sent.
     */
    @Override
    public void changeKucEntry(KucEntry kucEntry) throws SamException, NfcReaderCommunicationException {
        // wrap to the apdu command
        ApduCommand apduCommand = new ApduCommand(KeyManagerCommands.changeKucEntryApduCommand(kucEntry.getKucEntry(), kucEntry.getLimit(),
                kucEntry.getChangeKucKeyNumber(), kucEntry.getChangeKucKeyVersion()));

        // send it to the reader
        samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0E);
    }

    @Override
    public KucEntry getKucEntry(SamKeyUsageCounterLocation kucEntry) throws SamException, NfcReaderCommunicationException {
        // get the response for the usage counter
        ApduCommand apduCommand = new ApduCommand(KeyManagerCommands.getKucEntryApduCommand(kucEntry));
        ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0B);
        KucEntry entry = new KucEntry(apduResponse.getData());
        // The location is set from the argument, so the returned entry always carries the
        // requested location, whatever the response data holds.
        entry.setKucEntry(kucEntry);
        return entry;
    }

    /**
     * Sent with SM0E, like the other write commands.
     */
    @Override
    public void disableKeyEntry(byte keyEntry) throws SamException, NfcReaderCommunicationException {
        // wrap to the apdu command
        ApduCommand apduCommand = new ApduCommand(KeyManagerCommands.disableKeyEntryApduCommand(keyEntry));

        // send it to the reader
        samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0E);
    }

    /**
     * Returns the response data as is. getKeyEntry calls this with null diversification input and
     * encodedEnabled set to false.
     */
    @Override
    public byte[] dumpSecretKey(byte keyEntryNumber, byte keyEntryVersion, byte[] diversificationInput, boolean encodedEnabled) throws SamException, NfcReaderCommunicationException {
        // wrap to the apdu command
        ApduCommand apduCommand = new ApduCommand(KeyManagerCommands.dumpSecretKeyApduCommand(keyEntryNumber, keyEntryVersion, diversificationInput, encodedEnabled));

        // send it to the reader
        ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0F);
        return apduResponse.getData();
    }

    /**
     * Nothing is returned. The derived key stays in the SAM under the chosen RAM entry and is used
     * from there.
     */
    @Override
    public void deriveKey(byte keyEntryNumber, byte keyVersionNumber, RamKeyEntryNumber deriveKeyEntryNumber, byte[] diversificationInput) throws SamException, NfcReaderCommunicationException {
        // wrap to the apdu command
        ApduCommand apduCommand = new ApduCommand(KeyManagerCommands.deriveKeyApduCommand(keyEntryNumber, keyVersionNumber, deriveKeyEntryNumber, diversificationInput));

        // send it to the reader
        samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0F);
    }
}
