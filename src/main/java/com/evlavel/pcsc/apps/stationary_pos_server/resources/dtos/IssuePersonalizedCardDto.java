/*
 * Holds the input for issuing a personalized card. This is a rider type with its expiry, a
 * preferred language and a refundable deposit amount, plus the terminal, merchant and reference
 * values for the sale. It is a plain public-field holder with no checks of its own.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos;

import io.swagger.v3.oas.annotations.media.Schema;

public class IssuePersonalizedCardDto {

    @Schema(name = "riderTypeExpirationTimestamp", example = "1939281274", type = "number", description = "Expiration timestamp for rider type.", required = true)
    public int riderTypeExpirationTimestamp;

    @Schema(name = "riderTypeExternalId", example = "0", type = "number", description = "External type of rider.", required = true)
    public byte riderTypeExternalId;

    @Schema(name = "preferredLanguage", example = "6573", type = "string", description = "Preffered language code.", required = true)
    public String preferredLanguage;

    /**
     * A signed int, so negative deposits are representable and nothing here rejects them.
     */
    @Schema(name = "refundableDeposit", example = "1000", type = "number", description = "Amount of refundable deposit", required = true)
    public int refundableDeposit;

    @Schema(name = "terminalId", example = "0", type = "number", description = "Terminal ID.", required = true)
    public short terminalId;

    @Schema(name = "merchantId", example = "1", type = "number", description = "Merchant id.", required = true)
    public short merchantId;

    /**
     * A byte, so reference numbers are limited to -128 through 127.
     */
    @Schema(name = "ptoReference", example = "0", type = "number", description = "PTO reference number.", required = true)
    public byte ptoReference;
}
