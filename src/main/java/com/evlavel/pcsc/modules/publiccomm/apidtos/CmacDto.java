/*
 * Request body naming an HSM key by id and the message to authenticate; CmacDtoConverter turns it
 * into URL-safe Base64 JSON and back.
 */
package com.evlavel.pcsc.modules.publiccomm.apidtos;

import io.swagger.v3.oas.annotations.media.Schema;

public class CmacDto {

    @Schema(name = "keyId", example = "1", type = "number",
            description = "Unique ID of a AES or 3DES key stored in HSM.",
            required = true)
    public int keyId;

    @Schema(name = "data", example = "some string data load",
            description = "a message to be authenticated",
            required = true)
    public String data;

    public CmacDto(int keyId, String data) {
        this.keyId = keyId;
        this.data = data;
    }

    /**
     * Leaves keyId at 0 and data null.
     */
    @Deprecated
    public CmacDto() {
    }
}
