package com.evlavel.pcsc.modules.publiccomm.proto.hello;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read side shared by HelloRequest and its builder; unset string fields read back as "", never
 * null.
 */
public interface HelloRequestOrBuilder extends MessageOrBuilder {

  /** <code>string firstName = 1;</code> */
  String getFirstName();
  /** <code>string firstName = 1;</code> */
  ByteString getFirstNameBytes();

  /** <code>string lastName = 2;</code> */
  String getLastName();
  /** <code>string lastName = 2;</code> */
  ByteString getLastNameBytes();
}
