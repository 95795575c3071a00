/*
 * Groups a SAM variant code with its personalization keys and its key usage counter settings. The
 * counters are keyed by counter location, so each location holds at most one entry.
 */
package com.evlavel.pcsc.modules.privatecomm.sam.personalization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SamPersoKeysDto {

    public String samVariantCode;
    public List<SamPersoKeyDto> samPersoKeys;
    public Map<SamKeyUsageCounterLocation, SamPersoKucDto> samPersoKucs;

    /**
     * Starting with an empty list and map keeps the getters from returning null on a fresh object.
     */
    public SamPersoKeysDto() {
        super();
        samPersoKeys = new ArrayList<>();
        samPersoKucs = new HashMap<>();
    }

    public List<SamPersoKeyDto> getSamPersoKeys() {
        return samPersoKeys;
    }

    public Map<SamKeyUsageCounterLocation, SamPersoKucDto> getSamPersoKucs() {
        return samPersoKucs;
    }

}
