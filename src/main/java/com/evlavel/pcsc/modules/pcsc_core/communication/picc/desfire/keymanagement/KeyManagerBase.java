/*
 * Provides the card-independent part of key management. Each operation builds its command bytes
 * with KeyManagementCommands, wraps them in ISO APDU form with CommandHelper.isoWrap, and sends
 * them through the PiccManagerDesFire given to the constructor. The two read operations return the
 * card's ApduResponse to the caller, while changeKey ignores what transmit returns. changeKeyEv2
 * is not implemented here, so each concrete subclass has to supply it.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFire;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.CommandHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.KeyManagementCommands;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

public abstract class KeyManagerBase implements KeyManager {

    private static Logger LOGGER = null;

    /**
     * Set once in the constructor and exposed to subclasses through getPiccManager, which
     * KeyManagerEv2 uses for its own transmit call.
     */
    private PiccManagerDesFire piccManager;


    public KeyManagerBase(PiccManagerDesFire piccManager) {
        this.piccManager = piccManager;
    }

    public PiccManagerDesFire getPiccManager() {
        return this.piccManager;
    }

    @Override
    public ApduResponse getKeyVersion(KeyManagerProperties.KeyNumber keyNo) throws DesFireException, NfcReaderCommunicationException {
        // KeyManagementCommands encodes the key number into the command before it is wrapped, and
        // the ApduResponse from transmit goes back to the caller as is.
        return this.piccManager.transmit(CommandHelper.isoWrap(KeyManagementCommands.getKeyVersionCommand(keyNo)));
    }

    @Override
    public ApduResponse getKeySettings() throws DesFireException, NfcReaderCommunicationException {
        return this.piccManager.transmit(CommandHelper.isoWrap(KeyManagementCommands.getKeySettingsCommand()));
    }

    @Override
    public void changeKeySettings(byte[] keySettings) throws DesFireException, NfcReaderCommunicationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void changeKey(KeyManagerProperties.KeyNumber keyNo, byte[] keyCrypt) throws DesFireException, NfcReaderCommunicationException {
        // Logs the unwrapped command and then its ISO-wrapped form so the two can be compared.
        // Each log line rebuilds the command from keyNo and keyCrypt.
        LOGGER.debug("change key: " + ByteHelper.byteArrayToHexString(KeyManagementCommands.changeKey(keyNo, keyCrypt)));
        LOGGER.debug("change key: " + ByteHelper.byteArrayToHexString(CommandHelper.isoWrap(KeyManagementCommands.changeKey(keyNo, keyCrypt))));
        // The command is built a third time for sending, and the ApduResponse from transmit is
        // dropped, so success returns nothing.
        this.piccManager.transmit(CommandHelper.isoWrap(KeyManagementCommands.changeKey(keyNo, keyCrypt)));
    }

    @Override
    public void initializeKeySet(byte selectedKeySetNumber, byte selectedKeySetType) throws DesFireException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void finalizeKeySet(byte selectedKeySetNumber, byte selectedKeySetVersion) throws DesFireException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void rollKeySet() throws DesFireException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
