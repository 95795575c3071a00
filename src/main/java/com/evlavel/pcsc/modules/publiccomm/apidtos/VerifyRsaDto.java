package com.evlavel.pcsc.modules.publiccomm.apidtos;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Request to check signature against payloadForVerification using the RSA key keyId. Neither
 * string is checked here. A field missing from the JSON stays null, and a missing keyId stays 0.
 */
public class VerifyRsaDto {

    @Schema(name = "keyId", example = "1", type = "number", description = "Unique ID of a RSA key.", required = true)
    public int keyId;

    @Schema(name = "payloadForVerification", example = "01ABC034897FF5C", description = "a message to be verified", required = true)
    public String payloadForVerification;

    @Schema(name = "signature", example = "01ABC034897FF5C", description = "signature of the provided message", required = true)
    public String signature;

    /**
     * Needed only for Swagger/serialization and should not be actively used in the the code.
     * Use VerifyRsaDto(int keyId, String payloadForVerification, String signature) instead
     */
    @Deprecated
    public VerifyRsaDto(){
    }

    public VerifyRsaDto(int keyId, String payloadForVerification, String signature){
        this.keyId = keyId;
        this.payloadForVerification = payloadForVerification;
        this.signature = signature;
    }
}
