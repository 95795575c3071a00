/*
 * Identifies an Ultralight key by a nullable samKeyId, a key code and a description. Unlike the
 * other card DTOs here, it has setters, so a caller can fill or change each field after
 * construction.
 */
package com.evlavel.pcsc.modules.privatecomm.picc.ultralight.key;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Extra JSON properties are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UltralightKeyDto {
  private Integer samKeyId;
  private String keyCode;
  private String description;

  @Deprecated
  public UltralightKeyDto() {
    // for deserialization
  }

  public UltralightKeyDto(Integer samKeyId, String keyCode, String description) {
    this.samKeyId = samKeyId;
    this.keyCode = keyCode;
    this.description = description;
  }

  public Integer getSamKeyId() {
    return samKeyId;
  }

  public String getKeyCode() {
    return keyCode;
  }

  public String getDescription() {
    return description;
  }

  public void setSamKeyId(Integer samKeyId) {
    this.samKeyId = samKeyId;
  }

  public void setKeyCode(String keyCode) {
    this.keyCode = keyCode;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
