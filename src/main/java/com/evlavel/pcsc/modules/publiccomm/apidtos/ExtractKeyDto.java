package com.evlavel.pcsc.modules.publiccomm.apidtos;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Request for extracting targetKeyId, with samId as the derivation parameter. The "less than 16
 * bytes" limit on samId is documentation only; nothing here enforces it.
 */
public class ExtractKeyDto {

    @Schema(name = "targetKeyId", example = "1", type = "number", description = "Unique ID of a AES or 3DES key stored in HSM which will be wrapped.", required = true)
    public int targetKeyId;

    @Schema(name = "samId", example = "A3B10FFFB1CCC1", type = "string", description = "Unique ID of SAMs, that will be used as a parameter for derivation. Should be less than 16 bytes long", required = true)
    public String samId;

    /**
     * Needed only for Swagger/serialization and should not be actively used in the the code.
     * Use ExtractKeyDto(int targetKeyId, String samId) instead
     */
    @Deprecated
    public ExtractKeyDto(){

    }

    public ExtractKeyDto(int targetKeyId,
                           String samId){
        this.targetKeyId = targetKeyId;
        this.samId = samId;
    }
}
