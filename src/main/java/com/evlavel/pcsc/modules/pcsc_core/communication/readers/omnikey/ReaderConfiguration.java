/*
 * Queries reader configuration through a PiccManagerMfPlus: each public method sends one fixed
 * command built by ReaderConfigurationCommands and returns the transmit reply as raw bytes, with
 * no status-word check or parsing. The methods share no state beyond the injected manager, so the
 * Java side imposes no call order and each call is one round trip. MfPlusException and
 * NfcReaderCommunicationException from transmit propagate unchanged. Callers must check and strip
 * any trailing status bytes themselves, as OmnikeyReader.getReaderId does for the serial number.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.readers.omnikey;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.MfPlusException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.mfplus.PiccManagerMfPlus;
import com.evlavel.pcsc.modules.pcsc_core.communication.readers.omnikey.apdu.ReaderConfigurationCommands;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

public class ReaderConfiguration {
    private static Logger LOGGER;

    /**
     * Every query goes through this manager; it is set once in the constructor and not checked for
     * null, so a null manager fails on the first query with NullPointerException.
     */
    private PiccManagerMfPlus piccManager;

    /**
     * No other setup is needed; the object can be queried as soon as it is constructed.
     */
    public ReaderConfiguration(PiccManagerMfPlus piccManager) {
        this.piccManager = piccManager;
    }

    /**
     * @return enabled contactless features
     */
    public byte[] getEnabledClFeatures() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.enabledClFeaturesCommand());
    }

    public byte[] getTlvVersion() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.tlvVersionCommand());
    }

    public byte[] getDeviceId() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.deviceIdCommand());
    }

    /**
     * From here on the methods end in Command, but like getDeviceId each returns the reply from
     * transmit, not the command bytes.
     */
    public byte[] productNameCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.productNameCommand());
    }

    public byte[] productPlatformCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.productPlatformCommand());
    }

    public byte[] firmwareVersionCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.firmwareVersionCommand());
    }

    public byte[] hfControllerVersionCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.hfControllerVersionCommand());
    }

    public byte[] hardwareVersionCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.hardwareVersionCommand());
    }

    public byte[] hostInterfaceFlagsCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.hostInterfaceFlagsCommand());
    }

    public byte[] numberOfContactSlotsCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.numberOfContactSlotsCommand());
    }

    public byte[] numberOfContactlessSlotsCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.numberOfContactlessSlotsCommand());
    }

    public byte[] numberOfAntennasCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.numberOfAntennasCommand());
    }

    public byte[] humanInterfacesCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.humanInterfacesCommand());
    }

    public byte[] vendorNameCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.vendorNameCommand());
    }

    public byte[] exchangeLevelCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.exchangeLevelCommand());
    }

    /**
     * This is the same request OmnikeyReader.getReaderId sends through its own transmit; here the
     * reply is returned whole, without the 9000 check or the length-based slicing done there.
     */
    public byte[] serialNumberCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.serialNumberCommand());
    }

    public byte[] hfControllerTypeCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.hfControllerTypeCommand());
    }

    public byte[] sizeOfUserEepromCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.sizeOfUserEepromCommand());
    }

    /**
     * Like the others, this keeps no result, so each repeated call makes a new round trip to the
     * reader.
     */
    public byte[] firmwareLabelCommand() throws MfPlusException, NfcReaderCommunicationException {
        return piccManager.transmit(ReaderConfigurationCommands.firmwareLabelCommand());
    }


}
