/*
 * Holds one described data item: an Integer id, a name, a DescriptionDataType and a
 * string-to-string map. All four are set by the four-argument constructor and read back through
 * getters, and Jackson skips unknown JSON properties when binding it.
 */
package com.evlavel.pcsc.modules.privatecomm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.evlavel.pcsc.modules.privatecomm.enums.DescriptionDataType;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonDataDescription {
    private Integer id;
    private String name;
    private DescriptionDataType descriptionDataType;
    private Map<String, String> mapValues;

    /**
     * Leaves every field null, so each getter then returns null.
     */
    @Deprecated
    public JsonDataDescription(){}

    public JsonDataDescription (Integer id, String name, DescriptionDataType descriptionDataType, Map<String, String> mapValues) {
        this.id = id;
        this.name = name;
        this.descriptionDataType = descriptionDataType;
        this.mapValues = mapValues;

    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DescriptionDataType getDescriptionDataType() {
        return descriptionDataType;
    }

    public Map<String, String> getMapValues() {
        return mapValues;
    }
}
