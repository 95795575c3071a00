package com.evlavel.pcsc.modules.publiccomm.apidtos;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Carries only an RSA key id. If keyId is absent from the JSON, it stays 0.
 */
public class ExtractPublicKeyDto {

    @Schema(name = "keyId", example = "1", type = "number", description = "Unique ID of a RSA key.", required = true)
    public int keyId;

    public ExtractPublicKeyDto(int keyId) {
        this.keyId = keyId;
    }

    /**
     * Needed only for Swagger/serialization and should not be actively used in the the code.
     * Use ExtractPublicKeyDto(int keyId) instead
     */
    @Deprecated
    public ExtractPublicKeyDto(){

    }

}
