/*
 * Describes where a data group starts (a block and an offset in that block), how large it is, and
 * whether it supports transactions. UltralightDataDto locates its items by an offset into such a
 * group.
 */
package com.evlavel.pcsc.modules.privatecomm.picc.ultralight.data;

public class UltralightDataGroupDto {
  private String groupCode;
  private short blockLocation;
  private short offsetInBlock;
  private short groupSize;
  /**
   * Reads false when deserialization omits it, since a primitive boolean cannot be null.
   */
  private boolean transactionSupport;

  @Deprecated
  public UltralightDataGroupDto() {
    // for deserialization
  }

  public UltralightDataGroupDto(
      short blockLocation, short offsetInBlock, short groupSize, boolean transactionSupport) {
    this.blockLocation = blockLocation;
    this.offsetInBlock = offsetInBlock;
    this.groupSize = groupSize;
    this.transactionSupport = transactionSupport;
  }

  public short getBlockLocation() {
    return blockLocation;
  }

  public short getOffsetInBlock() {
    return offsetInBlock;
  }

  public short getGroupSize() {
    return groupSize;
  }

  public boolean isTransactionSupport() {
    return transactionSupport;
  }
}
