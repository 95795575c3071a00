package com.evlavel.pcsc.modules.publiccomm.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by CmacRequest and its Builder, so code can read keyId and plainData
 * without knowing which of the two it holds.
 */
public interface CmacRequestOrBuilder extends
        // @@protoc_insertion_point(interface_extends:com.evlavel.pcsc.modules.publiccomm.proto.CmacRequest)
        MessageOrBuilder {

    /**
     * <pre>
     * The id of the key created on smartcard
     * </pre>
     *
     * <code>int32 keyId = 1;</code>
     * @return The keyId.
     */
    int getKeyId();

    /**
     * <pre>
     * Data to create mac for. Represented as String
     * </pre>
     *
     * <code>string plainData = 2;</code>
     * @return The plainData.
     */
    String getPlainData();
    /**
     * <pre>
     * Data to create mac for. Represented as String
     * </pre>
     *
     * <code>string plainData = 2;</code>
     * @return The bytes for plainData.
     */
    ByteString
    getPlainDataBytes();
}
