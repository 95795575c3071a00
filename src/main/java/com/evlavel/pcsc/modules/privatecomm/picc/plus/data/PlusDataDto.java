/*
 * Carries where one data item sits on a Plus card: its sector, the block and byte offset within
 * that block, its type, item count and initial value as text. Values come from the full
 * constructor, or from deserialization through the no-arg constructor. There are no setters.
 */
package com.evlavel.pcsc.modules.privatecomm.picc.plus.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.evlavel.pcsc.modules.privatecomm.enums.DataType;

/**
 * Unknown JSON properties are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlusDataDto {
  private int id;
  private String code;
  private String description;
  private PlusSectorDto plusSector;
  private short blockLocation;
  private short offsetInBlock;
  private DataType dataType;
  private short numberOfDataItems;
  private String initialValue;

  /**
   * Leaves every field at its Java default (0 or null) until the deserializer fills it.
   */
  @Deprecated
  public PlusDataDto() {
    // for deserialization
  }

  public PlusDataDto(
      int id,
      String code,
      String description,
      PlusSectorDto plusSector,
      short blockLocation,
      short offsetInBlock,
      DataType dataType,
      short numberOfDataItems,
      String initialValue) {
    this.id = id;
    this.code = code;
    this.description = description;
    this.plusSector = plusSector;
    this.blockLocation = blockLocation;
    this.offsetInBlock = offsetInBlock;
    this.dataType = dataType;
    this.numberOfDataItems = numberOfDataItems;
    this.initialValue = initialValue;
  }

  public int getId() {
    return id;
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public PlusSectorDto getPlusSector() {
    return plusSector;
  }

  public short getBlockLocation() {
    return blockLocation;
  }

  public short getOffsetInBlock() {
    return offsetInBlock;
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
}
