/*
 * Pairs a data code that selects a location on the card with hex text to write there. Neither
 * string is checked here, so an unknown code or malformed hex must be caught later.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos;

import io.swagger.v3.oas.annotations.media.Schema;

public class WriteCardDataDto {

    @Schema(name = "code", example = "CardId", type = "String", description = "Data code", required = true)
    public String code;

    @Schema(name = "data", example = "01020304050607", type = "hex string", description = "Data to be written on location determined by code.", required = true)
    public String data;
}
