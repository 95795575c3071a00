/*
 * Key-derivation mechanisms, each with a stable id, a PKCS#11 mechanism constant and an IV length
 * in bytes; ids start at 1 here, while CryptoMechanism's start at 0.
 */
package com.evlavel.pcsc.modules.publiccomm.enums;

import com.evlavel.helper.IdEnum;

public enum DeriveMechanism implements IdEnum<Integer> {
    AES_CBC_ENCRYPT_DATA(1, 4357L, 16),
    DES3_CBC_ENCRYPT_DATA(2, 4355L, 8);

    private final int id;
    private final long pkcs11Constant;
    private final int ivLength; // 8 bytes for DES3, 16 bytes for AES

    private DeriveMechanism(int id, long pkcs11Constant, int ivLength) {
        this.id = id;
        this.pkcs11Constant = pkcs11Constant;
        this.ivLength = ivLength;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public long getPkcs11Constant() {
        return pkcs11Constant;
    }

    /**
     * Equals the block size of the cipher, 16 for AES and 8 for DES3.
     */
    public int getIvLength() {
        return ivLength;
    }
}
