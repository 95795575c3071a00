/*
 * Adds the EV2 key change, which is aware of key sets, to the shared key management. changeKeyEv2
 * builds the command from the current key set, the target key number and the cryptogram, logs it
 * raw and ISO-wrapped, then sends it through the inherited picc manager. Every other operation
 * comes unchanged from KeyManagerBase.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFire;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.CommandHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.KeyManagementCommands;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

public class KeyManagerEv2 extends KeyManagerBase {

    /**
     * Separate from the base class logger of the same name, which is private there.
     */
    private static Logger LOGGER = null;

    public KeyManagerEv2(PiccManagerDesFire piccManager) {
        super(piccManager);
    }

    @Override
    public void changeKeyEv2(byte currentKeySet, KeyManagerProperties.KeyNumber keyNumberToChange, byte[] keyCryptogram) throws DesFireException, NfcReaderCommunicationException {
        byte[] command = KeyManagementCommands.changeKeyEv2Command(currentKeySet, keyNumberToChange, keyCryptogram);
        LOGGER.debug("changeKeyEv2: " + ByteHelper.byteArrayToHexString(command));
        LOGGER.debug("apdu: " + ByteHelper.byteArrayToHexString(CommandHelper.isoWrap(KeyManagementCommands.changeKeyEv2Command(currentKeySet, keyNumberToChange, keyCryptogram))));
        // The command is rebuilt for sending rather than reusing the logged array, and the
        // ApduResponse from transmit is discarded.
        getPiccManager().transmit(CommandHelper.isoWrap(KeyManagementCommands.changeKeyEv2Command(currentKeySet, keyNumberToChange, keyCryptogram)));
    }
}
