package com.evlavel.pcsc.modules.publiccomm.apidtos;

import com.evlavel.pcsc.modules.publiccomm.enums.CryptoMechanism;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Request body for encrypting rawData with a key derived from keyId.
 */
public class DeriveEncryptDto {

    @Schema(name = "keyId", example = "1", type = "number",
            description = "Unique ID of a AES or 3DES key stored in HSM which will be derived.",
            required = true)
    public int keyId;

    /**
     * Must suit the key type: AES_CBC_PAD or AES_GCM for AES, DES3_CBC_PAD for 3DES. This class
     * does not check the pairing; whoever handles the request must.
     */
    @Schema(name = "encryptionMechanism",
            description = "type of mechanism used for encryption of the plain text "
                          + "with the derived key. \n\nIf the key is AES the mechanism needs to be "
                          + "AES_CBC_PAD or AES_GCM. \n\nIf the key is 3DES the mechanism "
                          + "needs to be DES3_CBC_PAD.",
            required = true)
    public CryptoMechanism encryptionMechanism;

    @Schema(name = "rawData", example = "Plain string that will be encrypted with a derived key",
            description = "a plain text message",
            required = true)
    public String rawData;

    /**
     * No-arg constructor used by DeriveEncryptDtoConverter's JSON read. Fields start null, and
     * keyId starts at 0.
     */
    @Deprecated
    public DeriveEncryptDto() {
    }

    /**
     * Constructor.
     * @param keyId Unique ID of a AES or 3DES key stored in HSM.
     * @param encryptionMechanism type of mechanism used for encryption
     * @param rawData Plain string that will be encrypted with a derived key
     */
    public DeriveEncryptDto(int keyId, CryptoMechanism encryptionMechanism, String rawData) {
        this.keyId = keyId;
        this.encryptionMechanism = encryptionMechanism;
        this.rawData = rawData;
    }
}
