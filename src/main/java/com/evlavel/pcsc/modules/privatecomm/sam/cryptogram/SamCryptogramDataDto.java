package com.evlavel.pcsc.modules.privatecomm.sam.cryptogram;

/**
 * Pairs the single-key offline change data with the versioned export data. Nothing checks either
 * for null.
 */
public class SamCryptogramDataDto {

    public CryptogramOfflineChangeSamKey offlineChangeKeyData;
    public CryptogramSamKey exportKeyData;


    @Deprecated
    public SamCryptogramDataDto() {
    }

    /**
     * Constructor.
     * @param offlineChangeKeyData Data for offline key change
     * @param exportKeyData Data with versions
     */
    public SamCryptogramDataDto(CryptogramOfflineChangeSamKey offlineChangeKeyData,
                                CryptogramSamKey exportKeyData) {
        this.offlineChangeKeyData = offlineChangeKeyData;
        this.exportKeyData = exportKeyData;
    }
}
