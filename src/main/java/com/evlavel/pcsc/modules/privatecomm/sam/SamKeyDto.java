/*
 * Describes one SAM key: its ids, code, type, model, key locations, offline change version, usage
 * counter location and a SamKeyProperties flag set. The full constructor hands the type and eight
 * usage flags to SamKeyProperties, which takes eight more flags from the type itself. The
 * properties therefore agree with the type at construction. Every field also has a setter, and
 * setSamKeyType does not rebuild keyProperties. Changing the type afterwards leaves the two out of
 * step unless setKeyProperties is also called.
 */
package com.evlavel.pcsc.modules.privatecomm.sam;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyType;
import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyUsageCounterLocation;
import com.evlavel.pcsc.modules.privatecomm.enums.SamModelType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SamKeyDto {
  private Integer samKeyId;
  private String code;
  private Integer samTypeKeyId;
  private SamKeyType samKeyType;
  private SamModelType samModelType;
  private String keyLocation;
  private String offlineChangeKeyLocation;
  /**
   * Primitive, so it reads 0 when not supplied rather than null.
   */
  private short offlineChangeKeyVersion;
  private SamKeyUsageCounterLocation keyUsageCounterLocation;
  private SamKeyProperties keyProperties;

  /**
   * samKeyType must not be null here, because SamKeyProperties calls methods on it and would throw
   * NullPointerException.
   */
  public SamKeyDto(
      Integer samKeyId,
      String code,
      Integer samTypeKeyId,
      SamKeyType samKeyType,
      SamModelType samModelType,
      String keyLocation,
      String offlineChangeKeyLocation,
      short offlineChangeKeyVersion,
      SamKeyUsageCounterLocation keyUsageCounterLocation,
      boolean keepIV,
      boolean writeKey2PiccKey,
      boolean decryption,
      boolean encryption,
      boolean verifyMac,
      boolean generateMac,
      boolean dumpKey,
      boolean diversification) {
    this.samKeyId = samKeyId;
    this.code = code;
    this.samKeyType = samKeyType;
    this.samTypeKeyId = samTypeKeyId;
    this.samModelType = samModelType;
    this.keyLocation = keyLocation;
    this.offlineChangeKeyLocation = offlineChangeKeyLocation;
    this.offlineChangeKeyVersion = offlineChangeKeyVersion;
    this.keyUsageCounterLocation = keyUsageCounterLocation;
    // For example, with encryption true and verifyMac false, isEncryption() returns true and
    // isVerifyMac() returns false. isAuthentication() and the other type-based flags copy
    // samKeyType.
    this.keyProperties =
        new SamKeyProperties(
            samKeyType,
            keepIV,
            writeKey2PiccKey,
            decryption,
            encryption,
            verifyMac,
            generateMac,
            dumpKey,
            diversification);
  }

  /**
   * keyProperties stays null until deserialization or setKeyProperties supplies it.
   */
  @Deprecated
  public SamKeyDto() {
    // for deserialization
  }

  public Integer getSamKeyId() {
    return samKeyId;
  }

  public String getCode() {
    return code;
  }

  public Integer getSamTypeKeyId() {
    return samTypeKeyId;
  }

  public SamKeyType getSamKeyType() {
    return samKeyType;
  }

  public SamModelType getSamModelType() {
    return samModelType;
  }

  public String getKeyLocation() {
    return keyLocation;
  }

  public String getOfflineChangeKeyLocation() {
    return offlineChangeKeyLocation;
  }

  public short getOfflineChangeKeyVersion() {
    return offlineChangeKeyVersion;
  }

  public SamKeyUsageCounterLocation getKeyUsageCounterLocation() {
    return keyUsageCounterLocation;
  }

  public SamKeyProperties getKeyProperties() {
    return keyProperties;
  }

  public void setSamKeyId(Integer samKeyId) {
    this.samKeyId = samKeyId;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setSamTypeKeyId(Integer samTypeKeyId) {
    this.samTypeKeyId = samTypeKeyId;
  }

  /**
   * Only this field changes; the flags copied from the previous type remain in keyProperties.
   */
  public void setSamKeyType(SamKeyType samKeyType) {
    this.samKeyType = samKeyType;
  }

  public void setSamModelType(SamModelType samModelType) {
    this.samModelType = samModelType;
  }

  public void setKeyLocation(String keyLocation) {
    this.keyLocation = keyLocation;
  }

  public void setOfflineChangeKeyLocation(String offlineChangeKeyLocation) {
    this.offlineChangeKeyLocation = offlineChangeKeyLocation;
  }

  public void setOfflineChangeKeyVersion(short offlineChangeKeyVersion) {
    this.offlineChangeKeyVersion = offlineChangeKeyVersion;
  }

  public void setKeyUsageCounterLocation(SamKeyUsageCounterLocation keyUsageCounterLocation) {
    this.keyUsageCounterLocation = keyUsageCounterLocation;
  }

  public void setKeyProperties(SamKeyProperties keyProperties) {
    this.keyProperties = keyProperties;
  }
}
