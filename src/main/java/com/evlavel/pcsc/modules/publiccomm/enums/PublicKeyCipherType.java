/*
 * Key types with an id and a size; ids run 0x01 to 0x08, one above each ordinal in the trailing
 * comments, so the id and the ordinal are not interchangeable.
 */
package com.evlavel.pcsc.modules.publiccomm.enums;

import com.evlavel.helper.IdEnum;

public enum PublicKeyCipherType implements IdEnum<Integer> {
    AES128(0x01, 16), // 0
    AES192(0x02, 24), // 1
    AES256(0x03, 32), // 2
    DES3(0x04, 24), // 3
    DES2(0x05, 16), // 4
    RSA2048(0x06, 256), // 5
    RSA3072(0x07, 384), // 6
    RSA4096(0x08, 512); // 7

    private final int id;
    private final int size;

    PublicKeyCipherType(int id, int size) {
        this.id = id;
        this.size = size;
    }

    @Override
    public Integer getId() {
        return id;
    }

    /**
     * Narrows to short; the largest size is 512, so the cast keeps every value.
     */
    public short getSize() {
        return (short)size;
    }
}
