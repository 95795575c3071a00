package com.evlavel.pcsc.modules.pcsc_core.communication.sam.offline;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;

/**
 * Manager for management of offline keys on SAM
 */
public interface OfflineKeyManager {

    /**
     * Activate an offline symmetric key (offline session) after the real selection using DES Fire, but before making the offline day purchase.
     *
     * @param keyEntryNumber      Key entry number (ID) activating the offline session
     * @param keyVersion          The activated key's version
     * @param diversificationData Diversification data for AV2 diversification
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public void activateOfflineKey(byte keyEntryNumber, byte keyVersion, byte[] diversificationData) throws SamException, NfcReaderCommunicationException;

    /**
     * Modifies the contents of an offline key entry. The new keys stored in the key entry are enciphered with the old one (the one written into the key entry before).
     *
     * @param keyEntryNumber The key entry number to update
     * @param updateKva      The KVa key should be updated
     * @param updateKvb      The KVb key should be updated
     * @param updateKvc      The KVc key should be updated
     * @param updateAppKey   The DES Fire application key should be updated
     * @param updateZkSv     The ZK SV key should be updated
     * @param updateZkDek    The ZK DEK key should be updated
     * @param updateAdf      The ADF should be updated
     * @param encryptedData  Data cryptogram
     */
    public void changeKeyEntryOffline(byte keyEntryNumber, boolean updateKva, boolean updateKvb, boolean updateKvc, boolean updateAppKey, boolean updateZkSv, boolean updateZkDek, boolean updateAdf, byte[] encryptedData);

    /**
     * Modifies the contents of an offline key entry.<br>
     * The new keys stored in the key entry are enciphered with the old one (the one written into the key entry before).
     *
     * @param encryptedData Cryptogram of the offline software key entry to be changed, enciphered and MAC'ed by the command "Decipher offline data" (see below)
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public void changeKeyEntryOffline(byte[] encryptedData) throws SamException, NfcReaderCommunicationException;

    /**
     * Decipher the last part of the data deciphered during an offline day.
     *
     * @param data        Data to be decrypted
     * @param lastMessage Flag indicating that it is the last block to be sent
     * @return Deciphered data (only written if the deciphering is terminated, i.e. the command C="00" is sent)
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public byte[] decryptOffline(byte[] data, boolean lastMessage) throws SamException, NfcReaderCommunicationException;

    /**
     * Encipher the last part of the data enciphered during an offline day.
     *
     * @param data        Data to be encrypted
     * @param lastMessage Flag indicating that it is the last block to be sent
     * @return Encrypted data (only written if the enciphering is terminated, i.e. the command C="00" is sent)
     * @throws SamException
     * @throws NfcReaderCommunicationException
     */
    public byte[] encryptOffline(byte[] data, boolean lastMessage) throws SamException, NfcReaderCommunicationException;

}
