/*
 * Carries the parameters of one derive-then-encrypt request: the stored key to derive from, the
 * hex IV and data for the derivation, the mechanism for encrypting with the derived key, and the
 * plain text. Jackson fills the public fields after calling the no-argument constructor, while
 * code builds instances with the five-argument constructor. DeriveEncryptRawDtoConverter turns an
 * instance into a Base64 JSON string and back.
 */
package com.evlavel.pcsc.modules.publiccomm.apidtos;

import com.evlavel.pcsc.modules.publiccomm.enums.CryptoMechanism;

import io.swagger.v3.oas.annotations.media.Schema;

public class DeriveEncryptRawDto {

    @Schema(name = "keyId", example = "1", type = "number", description = "Unique ID of a AES or 3DES key stored in HSM which will be derived.", required = true)
    public int keyId;

    /**
     * Hex text takes two characters per byte, so the 32-character example decodes to the 16 bytes
     * an AES key needs, while a 3DES or 2DES key takes 16 characters.
     */
    @Schema(name = "deriveIv", example = "0110ACCC0123ABCD0010111213141516", description = "derive IV parameter \n\nIf the key is AES the iv needs to be 16 bytes long. \n\nIf the key is 3DES or 2DES the iv needs to be 8 bytes long.\n\nNOTE: Needs to be in hex format.", required = true)
    public String deriveIv;

    /**
     * The 64-character example decodes to 32 bytes, the longest AES length the description allows.
     */
    @Schema(name = "deriveData", example = "0110ACCC0123ABCD00101112131415160110ACCC0123ABCD0010111213141516", description = "Derive Data parameter \n\nFor AES needs to be either 16, 24, 32 bytes long(depends on the key size.)\n\nFor DES2 needs to be 16 bytes long\n\nFor DES3 needs to be 24 bytes long\n\nNOTE: Needs to be in hex format.", required = true)
    public String deriveData;

    @Schema(name = "encryptionMechanism", description = "type of mechanism used for encryption of the plain text with the derived key. \n\nIf the key is AES the mechanism needs to be AES_CBC_PAD or AES_GCM. \n\nIf the key is 3DES the mechanism needs to be DES3_CBC_PAD.", required = true)
    public CryptoMechanism encryptionMechanism;

    @Schema(name = "rawData", example = "Plain string that will be encrypted with a derived key", description = "a plain text message", required = true)
    public String rawData;

    /**
     * Needed only for Swagger/serialization and should not be actively used in the the code.
     * Use  DeriveEncryptRawDto(int keyId,
     *                       String deriveIv,
     *                       String deriveData,
     *                       CryptoMechanism encryptionMechanism,
     *                       String rawData) instead
     */
    @Deprecated
    public DeriveEncryptRawDto(){

    }

    /**
     * Stores the arguments as given; hex format, lengths and whether the mechanism fits the key
     * are not checked here.
     */
    public DeriveEncryptRawDto(int keyId,
                               String deriveIv,
                               String deriveData,
                               CryptoMechanism encryptionMechanism,
                               String rawData){
        this.keyId = keyId;
        this.deriveIv = deriveIv;
        this.deriveData = deriveData;
        this.encryptionMechanism = encryptionMechanism;
        this.rawData = rawData;
    }
}
