/*
 * Changes a DESFire PICC key in two steps. First, changePiccKeyPart1 has the SAM work from the old
 * and new key entries stored on the SAM and returns its response data. Then getChangePiccKeyEv1
 * prefixes a cryptogram with a fixed command byte and the PICC key number to form the frame for
 * the PICC. Only the first step uses the SamManager given at construction. The second is static
 * and touches no SAM state.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.picc.desfire;

import com.evlavel.helper.helpers.ByteHelper;
import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduCommand;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.PiccCommands;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

public class DesFirePiccKeyManager {

    private static Logger LOGGER;

    private final SamManager samManager;

    /**
     * Constructor
     *
     * @param sessionManager Session manager to send authentication on PICC to
     */
    public DesFirePiccKeyManager(SamManager sessionManager) {
        this.samManager = sessionManager;
    }

    public byte[] changePiccKeyPart1(byte oldPiccKeyNumberOnSam, byte oldPiccKeyVersionOnSam, byte newPiccKeyNumberOnSam, byte newPiccKeyVersionOnSam, byte keyNumberOnPicc, Byte keySetNumber, boolean av2DiversificationMethodEnabled, boolean oneRoundEncryptionOldKeyEnabled, boolean oneRoundEncryptionNewKeyEnabled, boolean diversificationCurrentKeyEnabled, boolean diversificationNewKeyEnabled, boolean includeKeyTypeEnabled, boolean piccTargetEqualPiccAuthenticated, byte[] diversificationInput) throws SamException, NfcReaderCommunicationException {
        // keySetNumber is a boxed Byte and is forwarded as is, so it may be null. How a null value
        // is encoded is left to PiccCommands.changeDesFireKeyCommand.
        final ApduCommand apduCommand = new ApduCommand(PiccCommands.changeDesFireKeyCommand(oldPiccKeyNumberOnSam, oldPiccKeyVersionOnSam, newPiccKeyNumberOnSam, newPiccKeyVersionOnSam, keyNumberOnPicc, keySetNumber, av2DiversificationMethodEnabled, oneRoundEncryptionOldKeyEnabled, oneRoundEncryptionNewKeyEnabled, diversificationCurrentKeyEnabled, diversificationNewKeyEnabled, includeKeyTypeEnabled, piccTargetEqualPiccAuthenticated, diversificationInput));
        // Sent with SM0C, the same property used for the first PICC authentication step.
        final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0C);
        return apduResponse.getData();
    }

    /**
     * The cryptogram to change the PICC key must be encrypted by SAM.
     * @param keyNumberOnPicc The key number to change on PICC
     * @param cryptogram The cryptogram encrypted by SAM
     * @return APDU command for PICC
     */
    public static byte[] getChangePiccKeyEv1(byte keyNumberOnPicc, byte[] cryptogram) {
        // Example: key number 0x01 and a 24-byte cryptogram give a 26-byte array starting 0xC4,
        // 0x01, followed by the cryptogram bytes. The cryptogram's length is not checked.
        return ByteHelper.concat(new byte[]{(byte) 0xC4, keyNumberOnPicc}, cryptogram);
    }

}
