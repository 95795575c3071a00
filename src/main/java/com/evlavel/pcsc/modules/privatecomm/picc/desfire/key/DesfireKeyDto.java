/*
 * Refers to a key by samKeyId and keyInKeySet, plus an optional id, with getters only and unknown
 * JSON properties ignored on read.
 */
package com.evlavel.pcsc.modules.privatecomm.picc.desfire.key;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DesfireKeyDto {
    private Integer id;
    private Integer samKeyId;
    /**
     * Primitive short, so it reads 0 after the no-argument constructor while id and samKeyId stay
     * null.
     */
    private short keyInKeySet;

    @Deprecated
    public DesfireKeyDto(){ }

    public Integer getSamKeyId() {
        return samKeyId;
    }

    public short getKeyInKeySet() {
        return keyInKeySet;
    }

    public Integer getId() {
        return id;
    }

    public DesfireKeyDto(Integer id, Integer samKeyId, short keyInKeySet) {
        this.id = id;
        this.samKeyId = samKeyId;
        this.keyInKeySet = keyInKeySet;
    }
}
