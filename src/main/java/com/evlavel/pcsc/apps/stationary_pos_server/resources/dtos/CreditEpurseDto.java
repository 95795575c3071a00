/*
 * Carries the request fields for crediting an amount to an e-purse contract as public fields, with
 * annotations that describe them for API documentation. The class does no validation itself, so
 * range and presence checks happen wherever it is consumed.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos;

import io.swagger.v3.oas.annotations.media.Schema;

public class CreditEpurseDto {

    @Schema(name = "contractId", example = "1", type = "number", description = "Contract ID.", required = true)
    public int contractId;

    /**
     * Held as a signed 32-bit int, so an amount above 2147483647 cannot be carried.
     */
    @Schema(name = "amount", example = "1000", type = "number", description = "Amount credited to EPurse", required = true)
    public int amount;

    /**
     * As a byte, this field accepts only -128 to 127.
     */
    @Schema(name = "terminalType", example = "10", type = "number", description = "Type of terminal.", required = true)
    public byte terminalType;

    @Schema(name = "terminalId", example = "0", type = "number", description = "Terminal ID.", required = true)
    public short terminalId;

    @Schema(name = "merchantId", example = "1", type = "number", description = "Merchant id.", required = true)
    public short merchantId;

    @Schema(name = "ptoReference", example = "0", type = "number", description = "PTO reference number.", required = true)
    public byte ptoReference;
}
