/*
 * Describes how a value was encrypted: the CryptoMechanism, its IV and, when the three-argument
 * constructor is used, the additional authenticated data. The two-argument constructor leaves aad
 * null, so getAad can return null.
 */
package com.evlavel.pcsc.modules.publiccomm.encryption;

import com.evlavel.pcsc.modules.publiccomm.enums.CryptoMechanism;

public class CryptoMode {
    private byte[] iv;
    private CryptoMechanism mechanism;
    private byte[] aad; // authenticated data used in gcm

    /**
     * Intended for JSON serialization, not use directly.
     */
    @Deprecated
    public CryptoMode() {
    }

    public CryptoMode(CryptoMechanism mechanism, byte[] iv, byte[] aad) {
        this.iv = iv;
        this.aad = aad;
        this.mechanism = mechanism;
    }

    public CryptoMode(CryptoMechanism mechanism, byte[] iv) {
        this.iv = iv;
        this.mechanism = mechanism;
    }

    public byte[] getIv() {
        return iv;
    }

    /**
     * Null when this object came from the two-argument constructor.
     */
    public byte[] getAad() {
        return aad;
    }

    public CryptoMechanism getMechanism() {
        return mechanism;
    }
}
