/*
 * Lists the symmetric encryption mechanisms; each constant carries a stable id exposed through
 * IdEnum, the PKCS#11 mechanism constant to hand to a token, and the IV length in bytes.
 * convertProtoMechanism maps the protobuf enum onto these constants by matching names.
 */
package com.evlavel.pcsc.modules.publiccomm.enums;

import com.evlavel.helper.IdEnum;
import com.evlavel.pcsc.modules.publiccomm.proto.ProtoCryptoMechanism;

public enum CryptoMechanism implements IdEnum<Integer> {
    AES_CBC(0, 4226L, 16),
    AES_CBC_PAD(1, 4229L, 16),
    AES_GCM(2, 4231L, 12),
    DES3_CBC_PAD(3, 310L, 8),
    DES3_CBC(4, 307L, 8);

    private final int id;
    private final long pkcs11Constant;
    private final int ivLength; // 8 bytes for DES3, 16 bytes for AES CBC, 12 bytes for AES GCM

    private CryptoMechanism(int id, long pkcs11Constant, int ivLength) {
        this.id = id;
        this.pkcs11Constant = pkcs11Constant;
        this.ivLength = ivLength;
    }

    @Override
    public Integer getId() {
        return id;
    }

    /**
     * Handed on as-is; the number is not interpreted anywhere in this enum.
     */
    public long getPkcs11Constant() {
        return pkcs11Constant;
    }

    public int getIvLength() {
        return ivLength;
    }

    /**
     * Matches by constant name, not by number; any value not listed falls through to null, and a
     * null argument throws NullPointerException from the switch itself.
     */
    public static CryptoMechanism convertProtoMechanism(ProtoCryptoMechanism protoCryptoMechanism) {
        switch(protoCryptoMechanism) {
            case AES_CBC: { return AES_CBC; }
            case AES_CBC_PAD: { return AES_CBC_PAD; }
            case AES_GCM: { return AES_GCM; }
            case DES3_CBC: { return DES3_CBC; }
            case DES3_CBC_PAD: { return DES3_CBC_PAD; }
        }
        return null;
    }
}
