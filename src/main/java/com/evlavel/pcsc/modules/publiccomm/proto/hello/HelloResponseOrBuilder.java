/*
 * Read-only view of the hello response message, giving the greeting field as a String or as raw
 * UTF-8 bytes.
 */
package com.evlavel.pcsc.modules.publiccomm.proto.hello;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface HelloResponseOrBuilder extends MessageOrBuilder {

  /** <code>string greeting = 1;</code> */
  String getGreeting();
  /** <code>string greeting = 1;</code> */
  ByteString getGreetingBytes();
}
