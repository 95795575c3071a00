/*
 * Read-only view of the two fields, implemented by both the message and its Builder, so callers
 * can read either one the same way.
 */
package com.evlavel.pcsc.modules.publiccomm.proto;

import com.google.protobuf.MessageOrBuilder;

public interface KucCryptogramRequestOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest)
    MessageOrBuilder {

  /**
   * <code>int32 kucId = 1;</code>
   */
  int getKucId();

  /**
   * <code>int64 newLimit = 2;</code>
   */
  long getNewLimit();
}
