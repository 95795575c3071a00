package com.evlavel.pcsc.modules.publiccomm.apidtos;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Request to sign payloadForSignature with the RSA key keyId. The schema does not require hex for
 * the payload, and nothing here checks its format.
 */
public class SignRsaDto {

    @Schema(name = "keyId", example = "1", type = "number", description = "Unique ID of a RSA key.", required = true)
    public int keyId;

    @Schema(name = "payloadForSignature", example = "01ABC034897FF5C", description = "a message to be signed", required = true)
    public String payloadForSignature;

    /**
     * Needed only for Swagger/serialization and should not be actively used in the the code.
     * Use SignRsaDto(int keyId, String payloadForSignature) instead
     */
    @Deprecated
    public SignRsaDto(){ }

    public SignRsaDto(int keyId, String payloadForSignature){
        this.keyId = keyId;
        this.payloadForSignature = payloadForSignature;
    }

}
