package com.evlavel.pcsc.modules.publiccomm.apidtos;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Request body for decrypting Base64 encryptedData with a key derived from keyId.
 */
public class DeriveDecryptDto {

    @Schema(name = "keyId", example = "1", type = "number",
            description = "Unique ID of a AES or 3DES key stored in HSM which will be derived "
                          + "and the derived version used for decryption.",
            required = true)
    public int keyId;

    @Schema(name = "encryptedData",
            example = "eyJlbmNyeXB0ZWRWYWx1ZSI6IkhzMkJRZDYrZTIxcXJ1bUFaMjhnK1M5NW0zZlBRcDhMMm"
                      + "JaVmFqYkliSjg9IiwiY3J5cHRvTW9kZSI6eyJpdiI6IjlHdUdkU09nbjBNRDFva3lhL3hG"
                      + "aUE9PSIsIm1lY2hhbmlzbSI6IkFFU19DQkNfUEFEIiwiYWFkIjpudWxsfX0=",
            description = "encrypted data in Base64 format",
            required = true)
    public String encryptedData;

    /**
     * No-arg constructor used by DeriveDecryptDtoConverter's JSON read.
     */
    @Deprecated
    public DeriveDecryptDto() {
    }

    /**
     * Constructor.
     * @param keyId Unique ID of a AES or 3DES key stored in HSM which will be derived and the
     *               derived version used for decryption.
     * @param encryptedData encrypted data.
     */
    public DeriveDecryptDto(int keyId, String encryptedData) {
        // The signature takes key first, then data: the reverse of DecryptDto's constructor, so
        // check argument order.
        this.keyId = keyId;
        this.encryptedData = encryptedData;
    }
}
