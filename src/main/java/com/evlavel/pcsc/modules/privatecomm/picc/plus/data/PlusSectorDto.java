/*
 * Describes one Plus sector: its code, its location, an optional alternate location, and two keys,
 * A and B, each holding a samKeyId. PlusDataDto points at this object to say which sector a data
 * item lives in.
 */
package com.evlavel.pcsc.modules.privatecomm.picc.plus.data;

import com.evlavel.pcsc.modules.privatecomm.picc.plus.key.PlusKeyDto;

public class PlusSectorDto {
  private int id;
  private PlusKeyDto plusKeyA;
  private PlusKeyDto plusKeyB;
  private String sectorCode;
  private short sectorLocation;
  /**
   * Boxed so it can be null, which the primitive sectorLocation cannot be; that field reads 0 when
   * unset.
   */
  private Short alternateTransactionSectorLocation;

  @Deprecated
  public PlusSectorDto() {
    // for deserialization
  }

  public PlusSectorDto(
      int id,
      PlusKeyDto plusKeyA,
      PlusKeyDto plusKeyB,
      String sectorCode,
      short sectorLocation,
      Short alternateTransactionSectorLocation) {
    this.id = id;
    this.plusKeyA = plusKeyA;
    this.plusKeyB = plusKeyB;
    this.sectorCode = sectorCode;
    this.sectorLocation = sectorLocation;
    this.alternateTransactionSectorLocation = alternateTransactionSectorLocation;
  }

  public int getId() {
    return id;
  }

  public PlusKeyDto getPlusKeyA() {
    return plusKeyA;
  }

  public PlusKeyDto getPlusKeyB() {
    return plusKeyB;
  }

  public String getSectorCode() {
    return sectorCode;
  }

  public short getSectorLocation() {
    return sectorLocation;
  }

  public Short getAlternateTransactionSectorLocation() {
    return alternateTransactionSectorLocation;
  }
}
