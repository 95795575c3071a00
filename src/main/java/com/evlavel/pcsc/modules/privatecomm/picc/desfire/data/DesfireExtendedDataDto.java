/*
 * Pairs a data item description with a current value. The base item's nine fields are copied
 * through its getters into the full superclass constructor.
 */
package com.evlavel.pcsc.modules.privatecomm.picc.desfire.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DesfireExtendedDataDto extends DesfireDataDto {
    /**
     * Final and set once. It is kept apart from the inherited initialValue, so both the starting
     * text and the current text stay available.
     */
    private final String currentValue;

    /**
     * desfireDataDto must be non-null. Every field is copied.
     */
    public DesfireExtendedDataDto(DesfireDataDto desfireDataDto, String currentValue) {
        super(desfireDataDto.getId(),
                desfireDataDto.getFileId(),
                desfireDataDto.getCode(),
                desfireDataDto.getDescription(),
                desfireDataDto.getLocationInFile(),
                desfireDataDto.getDataType(),
                desfireDataDto.getNumberOfDataItems(),
                desfireDataDto.getInitialValue(),
                desfireDataDto.getJsonDescriptionId());
        this.currentValue = currentValue;
    }

    public String getCurrentValue() {
        return currentValue;
    }
}
