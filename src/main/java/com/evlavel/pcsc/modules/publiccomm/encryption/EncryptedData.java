/*
 * Pairs ciphertext bytes with the CryptoMode needed to decrypt them; EncryptionConverter turns it
 * into Base64 JSON and back.
 */
package com.evlavel.pcsc.modules.publiccomm.encryption;

public class EncryptedData {
    private byte[] encryptedValue;
    private CryptoMode cryptoMode;

    /**
     * Intended for JSON serialization, not use directly.
     */
    @Deprecated
    public EncryptedData() {
    }

    public EncryptedData(byte[] encryptedValue, CryptoMode cryptoMode) {
        this.encryptedValue = encryptedValue;
        this.cryptoMode = cryptoMode;
    }

    /**
     * Returns the stored array, not a copy.
     */
    public byte[] getEncryptedValue() {
        return encryptedValue;
    }

    public CryptoMode getCryptoMode() {
        return cryptoMode;
    }
}
