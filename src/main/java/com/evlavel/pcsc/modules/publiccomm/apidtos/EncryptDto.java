/*
 * Holds one encryption request: the plain text, the ID of a stored AES or 3DES key, and the
 * mechanism to use. Jackson sets the public fields after the no-argument constructor, code uses
 * the three-argument constructor, and EncryptDtoConverter carries instances as Base64 JSON.
 */
package com.evlavel.pcsc.modules.publiccomm.apidtos;

import com.evlavel.pcsc.modules.publiccomm.enums.CryptoMechanism;

import io.swagger.v3.oas.annotations.media.Schema;

public class EncryptDto {
    @Schema(name = "rawData", example = "Plain string that will be encrypted", description = "a plain text message", required = true)
    public String rawData;

    @Schema(name = "keyId", example = "1", type = "number", description = "Unique ID of a AES or 3DES key stored in HSM.", required = true)
    public int keyId;

    @Schema(name = "mechanism", description = "type of mechanism used for encryption of the plain text. \n\nIf the key is AES the mechanism needs to be AES_CBC_PAD or AES_GCM.\n \nIf the key is 3DES the mechanism needs to be DES3_CBC_PAD.", required = true)
    public CryptoMechanism mechanism;

    /**
     * Needed only for Swagger/serialization and should not be actively used in the the code.
     * Use EncryptDto(String rawData,
     *                  int keyId,
     *                CryptoMechanism mechanism)
     * instead
     */
    @Deprecated
    public EncryptDto(){

    }
    /**
     * Stores the arguments unchecked, so a mechanism that does not match the key type is not
     * rejected at this point.
     */
    public EncryptDto(String rawData, int keyId, CryptoMechanism mechanism){
        this.rawData = rawData;
        this.keyId = keyId;
        this.mechanism = mechanism;
    }
}
