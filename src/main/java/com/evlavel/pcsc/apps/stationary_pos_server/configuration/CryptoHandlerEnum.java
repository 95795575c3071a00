/*
 * Lists three crypto handler choices, each tied to a fixed integer id that getId exposes through
 * IdEnum.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.configuration;

import com.evlavel.helper.IdEnum;

public enum CryptoHandlerEnum implements IdEnum<Integer> {
    HSM(0),
    SSM(1),
    HYBRID(2);

    private final int id;

    CryptoHandlerEnum(int id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return id;
    }
}
