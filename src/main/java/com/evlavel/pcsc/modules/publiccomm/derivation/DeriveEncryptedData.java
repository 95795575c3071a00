/*
 * Holds the result of encrypting with a derived key: the ciphertext bytes, the CryptoMode used
 * (mechanism, IV, optional AAD) and the DeriveParameters. DerivedEncryptionConverter turns it into
 * URL-safe Base64 JSON and back.
 */
package com.evlavel.pcsc.modules.publiccomm.derivation;

import com.evlavel.pcsc.modules.publiccomm.encryption.CryptoMode;

public class DeriveEncryptedData {
    private byte[] encryptedValue;
    private CryptoMode cryptoMode;
    private DeriveParameters deriveParams;

    /**
     * Intended for JSON serialization, not use directly.
     */
    @Deprecated
    public DeriveEncryptedData() {
    }

    public DeriveEncryptedData(byte[] encryptedValue, CryptoMode cryptoMode, DeriveParameters deriveParams) {
        this.encryptedValue = encryptedValue;
        this.cryptoMode = cryptoMode;
        this.deriveParams = deriveParams;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this object.
     */
    public byte[] getEncryptedValue() {
        return encryptedValue;
    }

    public CryptoMode getCryptoMode() {
        return cryptoMode;
    }

    public DeriveParameters getDeriveParams() {
        return deriveParams;
    }
}
