package com.evlavel.pcsc.modules.privatecomm.sam.personalization;

import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

/**
 * Settings for one key usage counter location: the key needed to change it and its limit.
 */
public class SamPersoKucDto  {

    public SamKeyUsageCounterLocation keyUsageCounterLocation;
    public String changeKeyLocation; // Reference key that is needed for key change
    /**
     * These are primitives, so the no-arg constructor leaves changeKeyVersion and kucLimit at 0.
     * An unset value cannot be told apart from a real zero.
     */
    public short changeKeyVersion;
    public int kucLimit;

    @Deprecated
    public SamPersoKucDto() {
    }

    /**
     * Constructor.
     * @param keyUsageCounterLocation KeyUsageCounterLocation enum type.
     * @param changeKeyLocation Change key location.
     * @param changeKeyVersion Change key version.
     * @param kucLimit Kuc limit.
     */
    public SamPersoKucDto(SamKeyUsageCounterLocation keyUsageCounterLocation,
                          String changeKeyLocation,
                          short changeKeyVersion,
                          int kucLimit) {
        this.keyUsageCounterLocation = keyUsageCounterLocation;
        this.changeKeyLocation = changeKeyLocation;
        this.changeKeyVersion = changeKeyVersion;
        this.kucLimit = kucLimit;
    }

    public SamKeyUsageCounterLocation getKeyUsageCounterLocation() {
        return keyUsageCounterLocation;
    }

    public String getChangeKeyLocation() {
        return changeKeyLocation;
    }

    public short getChangeKeyVersion() {
        return changeKeyVersion;
    }

    public int getKucLimit() {
        return kucLimit;
    }
}
