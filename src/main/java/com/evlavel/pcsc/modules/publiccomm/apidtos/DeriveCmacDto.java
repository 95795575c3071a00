package com.evlavel.pcsc.modules.publiccomm.apidtos;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Request body for a CMAC over rawData, using a key derived from keyId with deriveParameter.
 */
public class DeriveCmacDto {

    @Schema(name = "keyId", example = "1", type = "number",
            description = "Unique ID of a AES or 3DES, 2DES key stored in HSM which will be derived.",
            required = true)
    public int keyId;

    /**
     * The 16-byte limit is stated only in the schema; this class accepts any length.
     */
    @Schema(name = "deriveParameter", example = "A3B10FFFB1CCC1", type = "string",
            description = "Parameter that will be used for derivation. Should be less than 16 bytes long",
            required = true)
    public String deriveParameter;

    @Schema(name = "rawData", example = "Plain string that will be encrypted with a derived key",
            description = "a plain text message",
            required = true)
    public String rawData;

    /**
     * Constructor.
     * @param keyId Unique ID of a AES or 3DES, 2DES key stored in HSM which will be derived.
     * @param deriveParameter Parameter used for derivation
     * @param rawData Plain string that will be encrypted with a derived key
     */
    public DeriveCmacDto(int keyId, String deriveParameter, String rawData) {
        this.keyId = keyId;
        this.deriveParameter = deriveParameter;
        this.rawData = rawData;
    }

    /**
     * No-arg constructor used by DeriveCmacDtoConverter's JSON read, which then sets the public
     * fields.
     */
    @Deprecated
    public DeriveCmacDto() {
    }
}
