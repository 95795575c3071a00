/*
 * Holds sixteen boolean permissions of a SAM key. When the type-based constructor is used, eight
 * of them are read from SamKeyType and the other eight usage flags are given by the caller;
 * SamKeyDto builds it that way. The sixteen-argument constructor and the setters let every flag be
 * set freely, so nothing here ties the flags to a type after construction.
 */
package com.evlavel.pcsc.modules.privatecomm.sam;

import com.evlavel.pcsc.modules.privatecomm.enums.SamKeyType;

public class SamKeyProperties {
  /**
   * The fields from here to dumpSessionKey, plus the last two, are the ones the type-based
   * constructor copies from SamKeyType.
   */
  private boolean programmableLogic;
  private boolean authentication;
  private boolean keyEntry;
  private boolean lockKey;
  private boolean samPersonalization;
  private boolean dumpSessionKey;
  /**
   * The fields from keepIV to diversification are passed in by the caller in both constructors.
   */
  private boolean keepIV;
  private boolean writeKey2PiccKey;
  private boolean decryption;
  private boolean encryption;
  private boolean verifyMac;
  private boolean generateMac;
  private boolean dumpKey;
  private boolean diversification;
  private boolean forceUsageByInternalHost;
  private boolean forceChangeByInternalHost;

  /**
   * All sixteen flags stay false until deserialization or the setters change them.
   */
  @Deprecated
  public SamKeyProperties() {
    // for deserialization
  }

  /**
   * Parameters follow the field order exactly. All of them are booleans, so swapping two arguments
   * still compiles but sets the wrong permissions.
   */
  public SamKeyProperties(
      boolean programmableLogic,
      boolean authentication,
      boolean keyEntry,
      boolean lockKey,
      boolean samPersonalization,
      boolean dumpSessionKey,
      boolean keepIV,
      boolean writeKey2PiccKey,
      boolean decryption,
      boolean encryption,
      boolean verifyMac,
      boolean generateMac,
      boolean dumpKey,
      boolean diversification,
      boolean forceUsageByInternalHost,
      boolean forceChangeByInternalHost) {
    this.programmableLogic = programmableLogic;
    this.authentication = authentication;
    this.keyEntry = keyEntry;
    this.lockKey = lockKey;
    this.samPersonalization = samPersonalization;
    this.dumpSessionKey = dumpSessionKey;
    this.keepIV = keepIV;
    this.writeKey2PiccKey = writeKey2PiccKey;
    this.decryption = decryption;
    this.encryption = encryption;
    this.verifyMac = verifyMac;
    this.generateMac = generateMac;
    this.dumpKey = dumpKey;
    this.diversification = diversification;
    this.forceUsageByInternalHost = forceUsageByInternalHost;
    this.forceChangeByInternalHost = forceChangeByInternalHost;
  }

  /**
   * Throws NullPointerException on a null samKeyType, since its getters are called at once.
   */
  public SamKeyProperties(
      SamKeyType samKeyType,
      boolean keepIV,
      boolean writeKey2PiccKey,
      boolean decryption,
      boolean encryption,
      boolean verifyMac,
      boolean generateMac,
      boolean dumpKey,
      boolean diversification) {
    // Read once at construction; this object keeps no link to samKeyType afterwards.
    this.programmableLogic = samKeyType.isProgrammableLogic();
    this.authentication = samKeyType.isAuthentication();
    this.keyEntry = samKeyType.isKeyEntry();
    this.lockKey = samKeyType.isLockKey();
    this.samPersonalization = samKeyType.isSamPersonalization();
    this.dumpSessionKey = samKeyType.isDumpSessionKey();
    this.keepIV = keepIV;
    this.writeKey2PiccKey = writeKey2PiccKey;
    this.decryption = decryption;
    this.encryption = encryption;
    this.verifyMac = verifyMac;
    this.generateMac = generateMac;
    this.dumpKey = dumpKey;
    this.diversification = diversification;
    // These two also come from the type, even though they follow the caller-given flags in order.
    this.forceUsageByInternalHost = samKeyType.isForceUsageByInternalHost();
    this.forceChangeByInternalHost = samKeyType.isForceChangeByInternalHost();
  }

  public boolean isProgrammableLogic() {
    return programmableLogic;
  }

  public boolean isAuthentication() {
    return authentication;
  }

  public boolean isKeyEntry() {
    return keyEntry;
  }

  public boolean isLockKey() {
    return lockKey;
  }

  public boolean isSamPersonalization() {
    return samPersonalization;
  }

  public boolean isDumpSessionKey() {
    return dumpSessionKey;
  }

  public boolean isKeepIV() {
    return keepIV;
  }

  public boolean isWriteKey2PiccKey() {
    return writeKey2PiccKey;
  }

  public boolean isDecryption() {
    return decryption;
  }

  public boolean isEncryption() {
    return encryption;
  }

  public boolean isVerifyMac() {
    return verifyMac;
  }

  public boolean isGenerateMac() {
    return generateMac;
  }

  public boolean isDumpKey() {
    return dumpKey;
  }

  public boolean isDiversification() {
    return diversification;
  }

  public boolean isForceUsageByInternalHost() {
    return forceUsageByInternalHost;
  }

  public boolean isForceChangeByInternalHost() {
    return forceChangeByInternalHost;
  }

  /**
   * Setters can override type-derived flags too, so after a call the object may no longer match
   * the SamKeyType it was built from.
   */
  public void setProgrammableLogic(boolean programmableLogic) {
    this.programmableLogic = programmableLogic;
  }

  public void setAuthentication(boolean authentication) {
    this.authentication = authentication;
  }

  public void setKeyEntry(boolean keyEntry) {
    this.keyEntry = keyEntry;
  }

  public void setLockKey(boolean lockKey) {
    this.lockKey = lockKey;
  }

  public void setSamPersonalization(boolean samPersonalization) {
    this.samPersonalization = samPersonalization;
  }

  public void setDumpSessionKey(boolean dumpSessionKey) {
    this.dumpSessionKey = dumpSessionKey;
  }

  public void setKeepIV(boolean keepIV) {
    this.keepIV = keepIV;
  }

  public void setWriteKey2PiccKey(boolean writeKey2PiccKey) {
    this.writeKey2PiccKey = writeKey2PiccKey;
  }

  public void setDecryption(boolean decryption) {
    this.decryption = decryption;
  }

  public void setEncryption(boolean encryption) {
    this.encryption = encryption;
  }

  public void setVerifyMac(boolean verifyMac) {
    this.verifyMac = verifyMac;
  }

  public void setGenerateMac(boolean generateMac) {
    this.generateMac = generateMac;
  }

  public void setDumpKey(boolean dumpKey) {
    this.dumpKey = dumpKey;
  }

  public void setDiversification(boolean diversification) {
    this.diversification = diversification;
  }

  public void setForceUsageByInternalHost(boolean forceUsageByInternalHost) {
    this.forceUsageByInternalHost = forceUsageByInternalHost;
  }

  public void setForceChangeByInternalHost(boolean forceChangeByInternalHost) {
    this.forceChangeByInternalHost = forceChangeByInternalHost;
  }
}
