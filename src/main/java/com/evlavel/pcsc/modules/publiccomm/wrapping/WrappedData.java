/*
 * Holds wrapped bytes together with the crypto mode and the public-key cipher type; it is
 * serialized to JSON by WrappedConverter.
 */
package com.evlavel.pcsc.modules.publiccomm.wrapping;

import com.evlavel.pcsc.modules.publiccomm.encryption.CryptoMode;
import com.evlavel.pcsc.modules.publiccomm.enums.PublicKeyCipherType;

public class WrappedData {

  private byte[] wrappedValue;

  private CryptoMode cryptoMode;
  private PublicKeyCipherType publicKeyCipherType;

  /**
   * Marked deprecated so code uses the three-argument constructor; Jackson's default
   * deserialization needs a no-arg constructor when no creator is annotated.
   */
  @Deprecated
  public WrappedData() {
  }

  public WrappedData(byte[] wrappedValue, CryptoMode cryptoMode, PublicKeyCipherType publicKeyCipherType) {
    // Stores the caller's array reference without copying it.
    this.wrappedValue = wrappedValue;
    this.cryptoMode = cryptoMode;
    this.publicKeyCipherType = publicKeyCipherType;
  }

  public CryptoMode getCryptoMode() {
    return this.cryptoMode;
  }

  /**
   * Returns the stored array itself, so changes made by a caller show up in this object.
   */
  public byte[] getWrappedValue() {
    return this.wrappedValue;
  }

  public PublicKeyCipherType getPublicKeyCipherType() {
    return this.publicKeyCipherType;
  }
}
