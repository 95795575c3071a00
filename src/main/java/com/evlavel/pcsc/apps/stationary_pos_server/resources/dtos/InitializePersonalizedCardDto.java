/*
 * Holds the input for initializing a personalized card. This is a flag that chooses whether keys
 * and card structure are set up, plus rider, language, expiry, identity, type, version, issuer and
 * currency values. Fields are public and unchecked here, so format checks on the string fields
 * must happen elsewhere.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos;

import io.swagger.v3.oas.annotations.media.Schema;

public class InitializePersonalizedCardDto {

    @Schema(name = "injectKeys", example = "true", type = "boolean", description = "Inject keys and initialize card structure on brand new card.", required = true)
    public boolean injectKeys;

    @Schema(name = "riderTypeExternalId", example = "0", type = "number", description = "External type of rider.", required = true)
    public byte riderTypeExternalId;

    @Schema(name = "preferredLanguage", example = "6573", type = "string", description = "Preffered language code.", required = true)
    public String preferredLanguage;

    /**
     * A signed 32-bit int: the example 1939281274 fits below the 2147483647 maximum, and larger
     * values cannot be represented.
     */
    @Schema(name = "cardExpirationTimestamp", example = "1939281274", type = "number", description = "Expiration timestamp for card.", required = true)
    public int cardExpirationTimestamp;

    /**
     * Passed as text rather than bytes; the example has fourteen hex characters, which is seven
     * bytes once parsed as hex.
     */
    @Schema(name = "cardId", example = "01020304050607", type = "string", description = "Additional electronic ID of current card.", required = true)
    public String cardId;

    @Schema(name = "cardType", example = "0", type = "number", description = "Type of card.", required = true)
    public byte cardType;

    @Schema(name = "cardVersion", example = "0", type = "number", description = "Current version of card.", required = true)
    public byte cardVersion;

    /**
     * A short, so issuer IDs range from -32768 to 32767.
     */
    @Schema(name = "issuerId", example = "0", type = "number", description = "Issuer ID (type: short).", required = true)
    public short issuerId;

    @Schema(name = "currencyCode", example = "E401", type = "string", description = "Currentcy code.", required = true)
    public String currencyCode;
}
