package com.evlavel.pcsc.modules.publiccomm.apidtos;

import io.swagger.v3.oas.annotations.media.Schema;

public class KucCryptogramDto {
    @Schema(name = "kucId", example = "1", type = "number", description = "Unique ID of KUC table", required = true)
    public int kucId;

    /**
     * newLimit is a long but kucId is an int, so a kucId value outside the int range cannot be
     * stored.
     */
    @Schema(name = "newLimit", example = "1", type = "number", description = "The new Limit of KUC entry", required = true)
    public long newLimit;

    /**
     * Needed only for Swagger/serialization and should not be actively used in the code.
     * Use KucCryptogramDto(int kucId, long newLimit) instead
     */
    @Deprecated
    public KucCryptogramDto(){

    }

    public KucCryptogramDto(int kucId, long newLimit){
        this.kucId = kucId;
        this.newLimit = newLimit;
    }
}
