/*
 * Has the SAM build a transaction MAC file creation command for a DESFire PICC, over the
 * SamManager given at construction. createTransactionMacFile passes the SAM key entry number and
 * version, file number, communication mode, access rights and diversification input to
 * PiccCommands. It then wraps the resulting bytes in an ApduCommand, transmits them with the SM0F
 * property and returns the response data to the caller.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.PiccManagerDesFireBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduCommand;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.PiccCommands;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

public class DesFirePiccFileManager {

    private static Logger LOGGER;
    private final SamManager samManager;

    /**
     * Constructor
     *
     * @param samManager Session manager to send authentication on PICC to
     */
    public DesFirePiccFileManager(SamManager samManager) {
        this.samManager = samManager;
    }

    public byte[] createTransactionMacFile(byte keyNumberOnSam, byte keyVersionOnSam, byte fileNumer, PiccManagerDesFireBase.COMMUNICATION_MODE_ENUM communicationMode, byte[] accessRights, byte[] diversificationInput) throws SamException, NfcReaderCommunicationException {
        final ApduCommand apduCommand = new ApduCommand(PiccCommands.createTransactionMacFile(keyNumberOnSam, keyVersionOnSam, fileNumer, communicationMode, accessRights, diversificationInput));
        // SM0F is the same property used by the single-array offline key entry change. The
        // returned bytes are handed back without any check on their length or content.
        final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0F);
        return apduResponse.getData();
    }

}
