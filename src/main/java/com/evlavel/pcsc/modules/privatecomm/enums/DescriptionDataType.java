/*
 * Names the kinds of described data (enum, timestamp, date, currency) with fixed ids 1 to 4,
 * returned by getId.
 */
package com.evlavel.pcsc.modules.privatecomm.enums;

import com.evlavel.helper.IdEnum;

public enum DescriptionDataType implements IdEnum<Integer>{
    ENUM(1),
    TIMESTAMP(2),
    DATE(3),
    CURRENCY(4);

    private final int id;

    DescriptionDataType(int id) {
        this.id = id;
    }
    @Override
    public Integer getId() {
        return id;
    }
}
