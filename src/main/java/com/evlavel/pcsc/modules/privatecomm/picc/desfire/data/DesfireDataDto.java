/*
 * Describes one data item: its fileId, its locationInFile, its data type, the number of items, an
 * initial value as text and an optional jsonDescriptionId. Fields are set only through the
 * constructors and read through getters. Unknown JSON properties are ignored on read.
 */
package com.evlavel.pcsc.modules.privatecomm.picc.desfire.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.evlavel.pcsc.modules.privatecomm.enums.DataType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DesfireDataDto {
    private Integer id;
    /**
     * fileId, locationInFile and numberOfDataItems are shorts, so they hold -32768 to 32767, and
     * int arguments need a cast, for example (short) 16.
     */
    private short fileId;
    private String code;
    private String description;
    private short locationInFile;
    private DataType dataType;
    private short numberOfDataItems;
    private String initialValue;
    /**
     * This boxed field is the only one that the shorter constructor does not set.
     */
    private Integer jsonDescriptionId;

    /**
     * Leaves the reference fields null and the three shorts at 0.
     */
    @Deprecated
    public DesfireDataDto(){ }

    /**
     * Leaves jsonDescriptionId null.
     */
    public DesfireDataDto(Integer id, short fileId, String code, String description, short locationInFile, DataType dataType, short numberOfDataItems, String initialValue) {
        this.id = id;
        this.fileId = fileId;
        this.code = code;
        this.description = description;
        this.locationInFile = locationInFile;
        this.dataType = dataType;
        this.numberOfDataItems = numberOfDataItems;
        this.initialValue = initialValue;
    }

    /**
     * This full form is the one DesfireExtendedDataDto uses to copy every field of another
     * instance.
     */
    public DesfireDataDto(Integer id,
                          short fileId,
                          String code,
                          String description,
                          short locationInFile,
                          DataType dataType,
                          short numberOfDataItems,
                          String initialValue,
                          Integer jsonDescriptionId) {
        this.id = id;
        this.fileId = fileId;
        this.code = code;
        this.description = description;
        this.locationInFile = locationInFile;
        this.dataType = dataType;
        this.numberOfDataItems = numberOfDataItems;
        this.initialValue = initialValue;
        this.jsonDescriptionId = jsonDescriptionId;
    }

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public short getFileId() {
        return fileId;
    }

    public String getDescription() {
        return description;
    }

    public short getLocationInFile() {
        return locationInFile;
    }

    public DataType getDataType() {
        return dataType;
    }

    public short getNumberOfDataItems() {
        return numberOfDataItems;
    }

    public String getInitialValue() {
        return initialValue;
    }

    public Integer getJsonDescriptionId() {
        return jsonDescriptionId;
    }
}
