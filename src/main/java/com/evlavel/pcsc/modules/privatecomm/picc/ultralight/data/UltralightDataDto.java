/*
 * Carries one data item of an Ultralight card: its key, code, description, data group, offset
 * inside that group, type, item count, initial value and an optional jsonDescriptionId. Unlike
 * PlusDataDto, the position has two levels. UltralightDataGroupDto holds the block and the offset
 * in that block, and offsetInDataGroup counts from the group's start. Fields are fixed once built,
 * since there are no setters.
 */
package com.evlavel.pcsc.modules.privatecomm.picc.ultralight.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.evlavel.pcsc.modules.privatecomm.enums.DataType;
import com.evlavel.pcsc.modules.privatecomm.picc.ultralight.key.UltralightKeyDto;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UltralightDataDto {
  private int id;
  private UltralightKeyDto ultralightKey;
  private String code;
  private String description;
  private UltralightDataGroupDto dataGroup;
  /**
   * Counts from the group, not the block, so the absolute position also depends on dataGroup's
   * blockLocation and offsetInBlock.
   */
  private short offsetInDataGroup;
  private DataType dataType;
  private short numberOfDataItems;
  private String initialValue;
  /**
   * Boxed so it stays null when the nine-argument constructor is used.
   */
  private Integer jsonDescriptionId;

  /**
   * Fields stay at their defaults (0, null) until deserialization fills them.
   */
  @Deprecated
  public UltralightDataDto() {
    // for deserialization
  }

  /**
   * Same as the ten-argument constructor, with jsonDescriptionId left null.
   */
  public UltralightDataDto(
      int id,
      UltralightKeyDto ultralightKey,
      String code,
      String description,
      UltralightDataGroupDto dataGroup,
      short offsetInDataGroup,
      DataType dataType,
      short numberOfDataItems,
      String initialValue) {
    this.id = id;
    this.ultralightKey = ultralightKey;
    this.code = code;
    this.description = description;
    this.dataGroup = dataGroup;
    this.offsetInDataGroup = offsetInDataGroup;
    this.dataType = dataType;
    this.numberOfDataItems = numberOfDataItems;
    this.initialValue = initialValue;
  }

  public UltralightDataDto(
      int id,
      UltralightKeyDto ultralightKey,
      String code,
      String description,
      UltralightDataGroupDto dataGroup,
      short offsetInDataGroup,
      DataType dataType,
      short numberOfDataItems,
      String initialValue,
      Integer jsonDescriptionId) {
    this.id = id;
    this.ultralightKey = ultralightKey;
    this.code = code;
    this.description = description;
    this.dataGroup = dataGroup;
    this.offsetInDataGroup = offsetInDataGroup;
    this.dataType = dataType;
    this.numberOfDataItems = numberOfDataItems;
    this.initialValue = initialValue;
    this.jsonDescriptionId = jsonDescriptionId;
  }

  public int getId() {
    return id;
  }

  public UltralightKeyDto getUltralightKey() {
    return ultralightKey;
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public UltralightDataGroupDto getDataGroup() {
    return dataGroup;
  }

  public short getOffsetInDataGroup() {
    return offsetInDataGroup;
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
