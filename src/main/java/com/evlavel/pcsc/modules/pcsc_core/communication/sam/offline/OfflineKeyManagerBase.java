/*
 * Sends offline-key commands to the SAM through the SamManager given at construction. Each
 * implemented method wraps command bytes in an ApduCommand and calls transmit with a fixed host
 * secure-messaging property. The cipher methods return the response data. Activation and cipher
 * command bytes come from OfflineCommands, while the single-array key entry change sends the
 * caller's bytes unchanged. No state is kept between calls besides the SamManager reference.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.offline;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManager;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamManagerBase;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduCommand;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.ApduResponse;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu.OfflineCommands;
import com.evlavel.pcsc.modules.pcsc_core.tools.Logger;

/**
 * Implementation for management of offline keys on SAM
 */
public class OfflineKeyManagerBase implements OfflineKeyManager {

    private static Logger LOGGER;

    private final SamManager samManager;

    public OfflineKeyManagerBase(SamManager samManager) {
        this.samManager = samManager;
    }

    @Override
    public void activateOfflineKey(byte keyEntryNumber, byte keyVersion, byte[] diversificationInput) throws SamException, NfcReaderCommunicationException {
        final ApduCommand apduCommand = new ApduCommand(OfflineCommands.activateOffline(keyEntryNumber, keyVersion, diversificationInput));
        // Sent with SM0E, the same property as encryptOffline. The response is not read here, so
        // nothing from the SAM's reply reaches the caller.
        samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0E);
    }

    @Override
    public void changeKeyEntryOffline(byte keyEntryNumber, boolean updateKeyVa, boolean updateKeyVb, boolean updateKeyVc, boolean updateDesfireApp, boolean updateChangeKeyEntry, boolean updateKucKeyEntry, boolean updateSettings, byte[] encryptedData) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void changeKeyEntryOffline(byte[] encryptedData) throws SamException, NfcReaderCommunicationException {
        // The caller's array becomes the entire APDU with no header added, so it must already hold
        // a complete command. It goes out with SM0F rather than the SM0E used for activation.
        final ApduCommand apduCommand = new ApduCommand(encryptedData);
        samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0F);
    }

    @Override
    public byte[] decryptOffline(byte[] data, boolean lastMessage) throws SamException, NfcReaderCommunicationException {
        // Rejects any length that is not a multiple of 16 before anything is sent to the SAM: 32
        // bytes pass, 20 bytes throw, and an empty array passes because 0 % 16 is 0.
        if (data.length % 16 != 0) {
            throw new SamException("Data length for encryption is not correct.");
        }
        final ApduCommand apduCommand = new ApduCommand(OfflineCommands.decipherOfflineCommand(lastMessage, data));
        // Decryption uses SM0B while encryption uses SM0E. lastMessage is only forwarded into the
        // command built by OfflineCommands.
        final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0B);
        return apduResponse.getData();
    }

    @Override
    public byte[] encryptOffline(byte[] data, boolean lastMessage) throws SamException, NfcReaderCommunicationException {
        // The same multiple-of-16 rule as decryptOffline, checked before transmitting.
        if (data.length % 16 != 0) {
            throw new SamException("Data length for encryption is not correct.");
        }
        final ApduCommand apduCommand = new ApduCommand(OfflineCommands.encipherOfflineCommand(lastMessage, data));
        final ApduResponse apduResponse = samManager.transmit(apduCommand, SamManagerBase.HostSecureMessagingProperties.SM0E);
        return apduResponse.getData();
    }

}
