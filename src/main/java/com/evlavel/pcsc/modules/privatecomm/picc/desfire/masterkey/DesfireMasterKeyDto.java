/*
 * Names a master key by samKeyId, with a description and a DesfireMasterType. All three are fixed
 * at construction and read through getters, and unknown JSON properties are ignored on read.
 */
package com.evlavel.pcsc.modules.privatecomm.picc.desfire.masterkey;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.evlavel.pcsc.modules.privatecomm.enums.DesfireMasterType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DesfireMasterKeyDto {
    private Integer samKeyId;
    private String description;
    private DesfireMasterType masterType;

    /**
     * Leaves all three fields null.
     */
    @Deprecated
    public DesfireMasterKeyDto(){ }

    public DesfireMasterKeyDto(Integer samKeyId,
                               String description,
                               DesfireMasterType masterType) {
        this.samKeyId = samKeyId;
        this.description = description;
        this.masterType = masterType;
    }

    public Integer getSamKeyId() {
        return samKeyId;
    }

    public String getDescription() {
        return description;
    }

    public DesfireMasterType getMasterType() {
        return masterType;
    }
}
