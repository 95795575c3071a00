/*
 * Pairs each card sector index with the kind of data stored there.
 */
package com.evlavel.pcsc.modules.privatecomm.shamir;

public enum CardSectors {
    SSS_KEK_TYPE(0, DataType.KEK_TYPE),
    SSS_MAP_ID(1, DataType.MAP_KEY),
    SSS_SPLIT_RATIO(2, DataType.SPLIT_RATIO),
    SSS_OWNER_NAME(3, DataType.OWNER_NAME_KEY),
    SSS_VALIDATION_TEXT(4, DataType.VALIDATION_TEXT),
    SSS_KEK_KEY(5, DataType.KEK_KEY),
    SSS_AUTHENTICATION_PIN(6, DataType.KMS_PIN);

    private final Integer index;
    private final DataType type;

    CardSectors(Integer index, DataType type) {
        this.index = index;
        this.type = type;
    }

    /**
     * Returns the index as two lowercase hex digits. For example, SSS_AUTHENTICATION_PIN has index
     * 6, toHexString gives "6", and padding makes "06". Every index here is below 16, so the
     * padding always applies.
     */
    public String getHexValue() {
        String hex = Integer.toHexString(index);
        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        return hex;
    }

    public DataType getType() {
        return type;
    }
}
