/*
 * Holds the input for loading an e-purse contract onto a card: the contract number, an instance
 * identifier given as hex text, and the terminal, merchant and reference values of the operation.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.resources.dtos;

import io.swagger.v3.oas.annotations.media.Schema;

public class LoadEpurseContractDto {

    @Schema(name = "contractId", example = "1", type = "number", description = "Contract ID.", required = true)
    public int contractId;

    /**
     * The example has ten hex characters, five bytes once parsed; nothing here checks its length
     * or that it is valid hex.
     */
    @Schema(name = "instanceId", example = "0102030405", type = "hex string", description = "Instance ID in hex string.", required = true)
    public String instanceId;

    @Schema(name = "terminalId", example = "0", type = "number", description = "Terminal ID.", required = true)
    public short terminalId;

    @Schema(name = "merchantId", example = "1", type = "number", description = "Merchant id.", required = true)
    public short merchantId;

    @Schema(name = "ptoReference", example = "0", type = "number", description = "PTO reference number.", required = true)
    public byte ptoReference;
}
