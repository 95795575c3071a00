package com.evlavel.pcsc.modules.privatecomm.sam.cryptogram;

import com.evlavel.pcsc.modules.privatecomm.enums.KeyCipherType;
import com.evlavel.pcsc.modules.privatecomm.sam.personalization.SamPersoKeyDto;

/**
 * SAM offline change key export object.
 */
public class CryptogramOfflineChangeSamKey {

    /**
     * Holds one key and one active version, while CryptogramSamKey holds every version.
     * activeVersion is a boxed Short, so it may be null.
     */
    public KeyCipherType keyCipherType;
    public SamPersoKeyDto.KeyData keyData;
    public String keyLocation;
    public Short activeVersion;
    public String keyCode;

    /**
     * Leaves every field null; only the other constructor fills them.
     */
    @Deprecated
    public CryptogramOfflineChangeSamKey() {
    }

    /**
     * Constructor.
     * @param keyCode Key code.
     * @param keyCipherType Key cipher type.
     * @param keyData Key data.
     * @param keyLocation Key location.
     * @param activeVersion Active version.
     */
    public CryptogramOfflineChangeSamKey(String keyCode,
                                         KeyCipherType keyCipherType,
                                         SamPersoKeyDto.KeyData keyData,
                                         String keyLocation,
                                         Short activeVersion) {
        // keyCode comes first in the signature but is assigned last, so check argument order when
        // calling.
        this.keyCipherType = keyCipherType;
        this.keyData = keyData;
        this.keyLocation = keyLocation;
        this.activeVersion = activeVersion;
        this.keyCode = keyCode;
    }
}
