/*
 * Carries a request to wrap a stored AES or 3DES key: the target key ID, a derivation ID, an
 * encryption password and a salt. Jackson fills the public fields after the no-argument
 * constructor, while code uses the four-argument one, and ExtractEncryptKeyDtoConverter moves
 * instances as Base64 JSON.
 */
package com.evlavel.pcsc.modules.publiccomm.apidtos;

import io.swagger.v3.oas.annotations.media.Schema;

public class ExtractEncryptKeyDto {
    @Schema(name = "targetKeyId", example = "1", type = "number", description = "Unique ID of a AES or 3DES key stored in HSM which will be wrapped.", required = true)
    public int targetKeyId;

    /**
     * The "less than 16 bytes" rule is only documentation for API clients; nothing in this class
     * enforces it.
     */
    @Schema(name = "derivationId", example = "A3B10FFFB1CCC1", type = "string", description = "Unique ID, that will be used as a parameter for derivation. Should be less than 16 bytes long", required = true)
    public String derivationId;


    @Schema(name = "encryptionPassword", example = "A3B10FFFB1CCC1", type = "string", description = "Encryption password, that will be used as a parameter for encryption of all. Should be less than 16 bytes long", required = true)
    public String encryptionPassword;

    /**
     * Read as hex, the 16-character example is exactly the 8 bytes the description asks for.
     */
    @Schema(name = "salt", example = "A3B10FFFB1CCC1BB", type = "string", description = "Salt parameter. Should be exactly 8 bytes long, that will be used as a parameter for encryption of the message", required = true)
    public String salt;

    /**
     * Needed only for Swagger/serialization and should not be actively used in the the code.
     * Use  ExtractEncryptKeyDto(int targetKeyId,
     *                        String derivationId,
     *                        String encryptionPassword,
     *                        String salt) instead
     */
    @Deprecated
    public ExtractEncryptKeyDto(){

    }

    /**
     * Copies the four values without checking any of the lengths given in the field descriptions.
     */
    public ExtractEncryptKeyDto(int targetKeyId,
                           String derivationId,
                           String encryptionPassword,
                           String salt){
        this.targetKeyId = targetKeyId;
        this.derivationId = derivationId;
        this.encryptionPassword = encryptionPassword;
        this.salt = salt;
    }
}
