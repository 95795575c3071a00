/*
 * Request body that names an HSM key by id and carries ciphertext as Base64 text.
 * DecryptDtoConverter wraps the whole object as URL-safe Base64 JSON, so encryptedData ends up
 * Base64-encoded twice.
 */
package com.evlavel.pcsc.modules.publiccomm.apidtos;

import io.swagger.v3.oas.annotations.media.Schema;

public class DecryptDto {

    @Schema(name = "encryptedData",
            example = "eyJlbmNyeXB0ZWRWYWx1ZSI6IkhzMkJRZDYrZTIxcXJ1bUFaMjhnK1M5NW0zZlBRcDhMMmJaVmFqYkliSjg9Ii" +
                    "wiY3J5cHRvTW9kZSI6eyJpdiI6IjlHdUdkU09nbjBNRDFva3lhL3hGaUE9PSIsIm1lY2hhbmlzbSI6IkFFU19DQkNfU" +
                    "EFEIiwiYWFkIjpudWxsfX0=",
            description = "encrypted data in Base64 format",
            required = true)
    public String encryptedData;

    @Schema(name = "keyId", example = "1", type = "number",
            description = "Unique ID of a AES or 3DES key stored in HSM.",
            required = true)
    public int keyId;

    /**
     * Leaves encryptedData null and keyId at 0. The Schema required flags are documentation only
     * and do not reject such an object.
     */
    @Deprecated
    public DecryptDto() {
    }

    /**
     * Constructor.
     * @param encryptedData encrypted data
     * @param keyId unique ID of a key
     */
    public DecryptDto(String encryptedData, int keyId) {
        this.encryptedData = encryptedData;
        this.keyId = keyId;
    }
}
