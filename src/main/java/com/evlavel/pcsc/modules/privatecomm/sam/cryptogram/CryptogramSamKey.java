package com.evlavel.pcsc.modules.privatecomm.sam.cryptogram;

import com.evlavel.pcsc.modules.privatecomm.enums.KeyCipherType;
import com.evlavel.pcsc.modules.privatecomm.sam.personalization.SamPersoKeyDto;

import java.util.Map;

/**
 * SAM key export object.
 */
public class CryptogramSamKey {

    public KeyCipherType keyCipherType;
    /**
     * Maps version number to key material. The map is stored by reference, so later changes by the
     * caller show here.
     */
    public Map<Integer, SamPersoKeyDto.KeyData> keysByVersions;
    public String keyLocation;
    public String keyCode;

    /**
     * Leaves every field null, including the map.
     */
    @Deprecated
    public CryptogramSamKey() {
    }

    /**
     * Constructor.
     * @param keyCode Key code.
     * @param keyCipherType Key cipher type.
     * @param keysByVersions Keys by versions.
     * @param keyLocation Key location.
     */
    public CryptogramSamKey(String keyCode,
                            KeyCipherType keyCipherType,
                            Map<Integer, SamPersoKeyDto.KeyData> keysByVersions,
                            String keyLocation) {
        this.keyCipherType = keyCipherType;
        this.keysByVersions = keysByVersions;
        this.keyLocation = keyLocation;
        this.keyCode = keyCode;
    }
}
