package com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.SamException;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KeyEntry;
import com.evlavel.pcsc.modules.pcsc_core.communication.sam.keymanagement.keyentry.KucEntry;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

/**
 * Interface For a key manager
 */
public interface KeyManager {
    /**
     * Change the key entry 0x00 from TDEA to an AES key.
     */
    void changeMasterKeyTdea2Aes(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException;

    /**
     * Change a key entry
     * @param keyEntry Key entry to be changed
     * @throws SamException Throws SamException if key entry can not be changed
     * @throws NfcReaderCommunicationException
     */
    void changeKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException;

    /**
     * Change a host key entry
     * @param keyEntry Key entry to be changed
     * @throws SamException Throws SamException if key entry can not be changed
     * @throws NfcReaderCommunicationException
     */
    void changeHostKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException;

    /**
     * Change a key entry that has an offline change key type set.
     * @param keyEntry Key entry to be changed
     * @throws SamException Throws SamException if key entry can not be changed
     * @throws NfcReaderCommunicationException
     */
    void changeOfflineChangeKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException;

    /**
     * Change a key entry that has an offline crypto key type set.
     * @param keyEntry Key entry to be changed
     * @throws SamException Throws SamException if key entry can not be changed
     * @throws NfcReaderCommunicationException
     */
    void changeOfflineCryptoKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException;

    /**
     * Change a key entry that has an offline upload key type set.
     * @param keyEntry Key entry to be changed
     * @throws SamException Throws SamException if key entry can not be changed
     * @throws NfcReaderCommunicationException
     */
    void changeOfflineUploadKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException;

    /**
     * Change a key entry that has an offline perso key type set.
     * @param keyEntry Key entry to be changed
     * @throws SamException Throws SamException if key entry can not be changed
     * @throws NfcReaderCommunicationException
     */
    void changeOfflinePersoKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException;

    /**
     * Change a key entry that has a PICC key type set.
     * @param keyEntry Key entry to be changed
     * @throws SamException Throws SamException if key entry can not be changed
     */
    void changePiccKeyEntry(KeyEntry keyEntry) throws SamException, NfcReaderCommunicationException;

    /**
     * Get the information about a key entry. The setting does not leak any key material. If dump key enabled is set to
     * true, the keyA, keyB and keyC are filled with the corresponding keys.
     * @param keyEntryNumber Key entry for which the information is needed
     * @return Key entry
     * @throws SamException Throws SamException if getting the information did not work.
     * @throws NfcReaderCommunicationException
     */
    KeyEntry getKeyEntry(byte keyEntryNumber) throws SamException, NfcReaderCommunicationException;

    /**
     * Change a key usage counter entry.
     * @param kucEntry KUC to be changed
     * @throws SamException Throws SamException if key usage counter entry can not be changed
     * @throws NfcReaderCommunicationException
     */
    void changeKucEntry(KucEntry kucEntry) throws SamException, NfcReaderCommunicationException;

    /**
     * Get a key usage counter entry.
     * @param keyUsageCounterLocation Key usage counter Entry number for which the information is needed
     * @return Key Usage Counter Entry filled with the key usage counter value corresponding to the keyUsageIdentifier.
     * @throws SamException Throws SamException if getting the information did not work.
     */
    KucEntry getKucEntry(SamKeyUsageCounterLocation keyUsageCounterLocation)
            throws SamException, NfcReaderCommunicationException;

    /**
     * Disable the key entry corresponding to keyEntryNumber and sets the disable byte of the entry.
     * @param keyEntryNumber Key entry number which should be disabled.
     * @throws SamException Throws SamException if the key entry could not be disabled.
     */
    void disableKeyEntry(byte keyEntryNumber) throws SamException, NfcReaderCommunicationException;

    /**
     * Dump the key corresponding to the keyEntryNumber and the keyVersion.
     * @param keyEntryNumber KeyEntry which should be dumped
     * @param keyVersion Key Version of the key
     * @param diversificationData Input data for the diversification of the desired key
     * @param useDumpSessionKeyOfKUC Dump the session key corresponding to the KUC instead of the secret key.
     * @return Secret key or Session key
     * @throws SamException               Throws a SamException if key could not be dumped
     */
    byte[] dumpSecretKey(byte keyEntryNumber,
                                byte keyVersion,
                                byte[] diversificationData,
                                boolean useDumpSessionKeyOfKUC) throws SamException, NfcReaderCommunicationException;

    /**
     * Derive the key corresponding to the keyEntryNumber and the keyVersion to a SAM RAM key.
     * @param keyEntryNumber KeyEntry which should be derived
     * @param keyVersion Key Version of the key
     * @param ramKeyEntryNumber Key entry number of the SAM RAM key
     * @param diversificationData Diversification data of the desired key
     * @throws SamException Throws a SamException if key could not be derived
     */
    void deriveKey(byte keyEntryNumber,
                          byte keyVersion,
                          KeyManagerBase.RamKeyEntryNumber ramKeyEntryNumber,
                          byte[] diversificationData) throws SamException, NfcReaderCommunicationException;

}
