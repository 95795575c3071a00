/*
 * Lists symmetric and RSA key cipher types, each with an id and a key length in bytes. It converts
 * them one-to-one to and from PublicKeyCipherType by matching constant names.
 */
package com.evlavel.pcsc.modules.privatecomm.enums;

import com.evlavel.helper.IdEnum;
import com.evlavel.pcsc.modules.publiccomm.enums.PublicKeyCipherType;

public enum KeyCipherType implements IdEnum<Integer> {
	/**
	 * AES and RSA sizes are the bit length divided by eight; for example, AES128 gives 128/8 = 16
	 * and RSA4096 gives 4096/8 = 512.
	 */
	AES128(1, 16),
	AES192(2, 24),
	AES256(3, 32),
	DES3(4, 24),
	DES2(5, 16),
	RSA2048(6, 256),
	RSA3072(7, 384),
	RSA4096(8, 512);

    private final int id;
    private final int size;

    KeyCipherType(int id, int size) {
        this.id = id;
        this.size = size;
    }

	@Override
	public Integer getId() {
		return id;
	}

    /**
     * The cast to short loses nothing, since the largest size, 512, fits in a short.
     */
    public short getSize(){
        return (short) size;
    }

    /**
     * All eight constants have a case here. A null argument throws NullPointerException at the
     * switch.
     */
    public static PublicKeyCipherType toPublic(KeyCipherType cipherType) {
		switch (cipherType) {
			case AES128: return PublicKeyCipherType.AES128;
			case AES192: return PublicKeyCipherType.AES192;
			case AES256: return PublicKeyCipherType.AES256;
			case DES2: return PublicKeyCipherType.DES2;
			case DES3: return PublicKeyCipherType.DES3;
			case RSA2048: return PublicKeyCipherType.RSA2048;
			case RSA3072: return PublicKeyCipherType.RSA3072;
			case RSA4096: return PublicKeyCipherType.RSA4096;
        }
        return null;
    }

    /**
     * Any PublicKeyCipherType constant without a case here yields null. A null argument throws
     * NullPointerException at the switch.
     */
    public static KeyCipherType toPrivate(PublicKeyCipherType cipherType) {
        switch (cipherType) {
            case AES128: return KeyCipherType.AES128;
            case AES192: return KeyCipherType.AES192;
            case AES256: return KeyCipherType.AES256;
            case DES2: return KeyCipherType.DES2;
            case DES3: return KeyCipherType.DES3;
            case RSA2048: return KeyCipherType.RSA2048;
            case RSA3072: return KeyCipherType.RSA3072;
            case RSA4096: return KeyCipherType.RSA4096;
        }
        return null;
    }

}
