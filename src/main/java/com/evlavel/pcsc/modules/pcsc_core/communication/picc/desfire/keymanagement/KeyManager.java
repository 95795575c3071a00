/*
 * Declares the key-management operations a DESFire card manager offers: reading a key's version
 * and the key settings, changing single keys and key settings, and the EV2 key-set lifecycle of
 * initializing, finalizing, changing keys within a set and rolling sets.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.keymanagement;

import com.evlavel.pcsc.modules.pcsc_core.communication.NfcReaderCommunicationException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.DesFireException;
import com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.apdu.ApduResponse;

/**
 * Interface to manage the keys for a piccManagerDesFire reader.
 *
 */
public interface KeyManager {

    /**
     * Returns the card's raw response; reading the version out of it is left to the caller.
     */
    public ApduResponse getKeyVersion(KeyManagerProperties.KeyNumber keyNumber) throws DesFireException, NfcReaderCommunicationException;

    public void changeKey(KeyManagerProperties.KeyNumber keyNumber, byte[] keyCryptogram) throws DesFireException, NfcReaderCommunicationException;

    public ApduResponse getKeySettings() throws DesFireException, NfcReaderCommunicationException;

    public void changeKeySettings(byte[] keySettingsCrypt) throws DesFireException, NfcReaderCommunicationException;

    public void initializeKeySet(byte selectedKeySetNumber, byte selectedKeySetType) throws DesFireException, NfcReaderCommunicationException;

    public void finalizeKeySet(byte selectedKeySetNumber, byte selectedKeySetVersion) throws DesFireException, NfcReaderCommunicationException;

    /**
     * Unlike changeKey, it also takes the key set that holds the key as a byte, next to the key
     * number and the cryptogram.
     */
    public void changeKeyEv2(byte currentKeySet, KeyManagerProperties.KeyNumber keyNumberToChange, byte[] keyCryptogram) throws DesFireException, NfcReaderCommunicationException;

    public void rollKeySet() throws DesFireException, NfcReaderCommunicationException;
}
