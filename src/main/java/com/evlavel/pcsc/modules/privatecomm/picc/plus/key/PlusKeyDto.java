/*
 * Wraps the single nullable samKeyId that a Plus sector uses for its key A or key B.
 */
package com.evlavel.pcsc.modules.privatecomm.picc.plus.key;

public class PlusKeyDto {
  private Integer samKeyId;

  @Deprecated
  public PlusKeyDto() {
    // for deserialization
  }

  public PlusKeyDto(Integer samKeyId) {
    this.samKeyId = samKeyId;
  }

  public Integer getSamKeyId() {
    return samKeyId;
  }
}
