/*
 * Immutable protobuf message that carries two scalar fields, an int32 at field number 1 and an
 * int64 at field number 2, together with its nested Builder. Bytes come in through the static
 * parseFrom methods or Builder.mergeFrom, which all go to PARSER and the private stream
 * constructor. Messages go out through writeTo, whose byte count getSerializedSize predicts and
 * caches. Both fields default to zero, and zero is never written to the wire. Unknown fields met
 * while parsing are skipped and not kept, so a parse-then-write round trip drops them.
 */
package com.evlavel.pcsc.modules.publiccomm.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest}
 */
public  final class KucCryptogramRequest extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest)
    KucCryptogramRequestOrBuilder {
  // Use KucCryptogramRequest.newBuilder() to construct.
  private KucCryptogramRequest(GeneratedMessageV3.Builder<?> builder) {
    // Used only by Builder.buildPartial, which assigns both fields right after this call.
    super(builder);
  }
  /**
   * Sets both fields to their zero defaults. DEFAULT_INSTANCE is built with this, and the parsing
   * constructor runs it first, so a field absent from the input stays zero.
   */
  private KucCryptogramRequest() {
    kucId_ = 0;
    newLimit_ = 0L;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    // Always returns the empty set rather than anything read from the wire, because the parsing
    // constructor skips unknown tags instead of recording them.
    return UnknownFieldSet.getDefaultInstance();
  }
  private KucCryptogramRequest(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Starts from all-zero fields so that only tags present in the input overwrite them; if the
    // same tag appears twice, the later value wins because each case simply assigns.
    this();
    int mutable_bitField0_ = 0;
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at end of input; otherwise each tag packs the field number and wire
        // type as (number << 3) | type.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Any tag other than the two known ones is skipped and its value lost; skipField
            // returns false on an end-group tag, which also ends the loop.
            if (!input.skipField(tag)) {
              done = true;
            }
            break;
          }
          // Tag 8 is field 1 with varint wire type 0: (1 << 3) | 0 = 8. Field 1 sent with any
          // other wire type yields a different tag and lands in the default branch.
          case 8: {

            kucId_ = input.readInt32();
            break;
          }
          // Tag 16 is field 2 with varint wire type 0: (2 << 3) | 0 = 16.
          case 16: {

            newLimit_ = input.readInt64();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message so that Builder.mergeFrom can still merge whatever
      // fields were read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Wraps plain I/O failures in the protobuf exception type this constructor declares, again
      // carrying the partial message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
  getDescriptor() {
    // Descriptor built in CryptoApiServiceOuterClass; it drives the reflection API and is also
    // mixed into hashCode.
    return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_KucCryptogramRequest_descriptor;
  }

  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    // Binds reflective field accessors to the getters and setters of this class and its Builder,
    // so generic getField and setField calls reach the same two fields.
    return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_KucCryptogramRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            KucCryptogramRequest.class, com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest.Builder.class);
  }

  /**
   * Number used in the wire tag and mixed into hashCode.
   */
  public static final int KUCID_FIELD_NUMBER = 1;
  private int kucId_;
  /**
   * <code>int32 kucId = 1;</code>
   */

  public int getKucId() {
    return kucId_;
  }

  public static final int NEWLIMIT_FIELD_NUMBER = 2;
  private long newLimit_;
  /**
   * <code>int64 newLimit = 2;</code>
   */

  public long getNewLimit() {
    return newLimit_;
  }

  /**
   * -1 means not yet computed, 1 means true and 0 means false.
   */
  private byte memoizedIsInitialized = -1;
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is required, so the check always succeeds and is cached as 1.
    memoizedIsInitialized = 1;
    return true;
  }

  public void writeTo(CodedOutputStream output)
      throws IOException {
    // Zero is the default and is skipped, so an all-zero message writes no bytes at all.
    if (kucId_ != 0) {
      output.writeInt32(1, kucId_);
    }
    if (newLimit_ != 0L) {
      output.writeInt64(2, newLimit_);
    }
  }

  public int getSerializedSize() {
    int size = memoizedSize;
    // memoizedSize stays -1 until the first call; caching holds because the fields are not changed
    // once the message is handed out.
    if (size != -1) return size;

    size = 0;
    if (kucId_ != 0) {
      // Example: kucId = 5 costs one tag byte plus one varint byte, 2 in all. A negative int32 is
      // sign-extended to a 10-byte varint, so kucId = -1 costs 11.
      size += CodedOutputStream
          .computeInt32Size(1, kucId_);
    }
    if (newLimit_ != 0L) {
      // Example: newLimit = 300 costs one tag byte plus a two-byte varint, 3 in all.
      size += CodedOutputStream
          .computeInt64Size(2, newLimit_);
    }
    memoizedSize = size;
    return size;
  }

  private static final long serialVersionUID = 0L;
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    // An object of any other type is handed to the base class comparison.
    if (!(obj instanceof com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest)) {
      return super.equals(obj);
    }
    com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest other = (com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest) obj;

    // Only the two field values are compared.
    boolean result = true;
    result = result && (getKucId()
        == other.getKucId());
    result = result && (getNewLimit()
        == other.getNewLimit());
    return result;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed; a hash that really comes out as 0 is simply recomputed on each
    // call with the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor separates this hash from other message types with equal values.
    // Each field adds its number and then its value, and hashLong folds the 64-bit value into an
    // int.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + KUCID_FIELD_NUMBER;
    hash = (53 * hash) + getKucId();
    hash = (37 * hash) + NEWLIMIT_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getNewLimit());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // The byte array, ByteString and ByteBuffer forms report malformed input as
    // InvalidProtocolBufferException. The stream forms below use parseWithIOException, so plain
    // I/O errors surface as IOException.
    return PARSER.parseFrom(data);
  }
  public static com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then exactly that many bytes, so several messages can
   * be read one after another from one stream.
   */
  public static com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's builder starts with both fields at zero.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  public Builder toBuilder() {
    // Skips the merge for the default instance, since all its fields are zero and mergeFrom would
    // change nothing.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest}
   */
  public  static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest)
      com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequestOrBuilder {
    public static final Descriptors.Descriptor
    getDescriptor() {
      return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_KucCryptogramRequest_descriptor;
    }

    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_KucCryptogramRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest.class, com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest.Builder.class);
    }

    // Construct using com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest.alwaysUseFieldBuilders) {
      }
    }
    public Builder clear() {
      super.clear();
      // Resets both fields to the message's zero defaults after the base class clears its own
      // state.
      kucId_ = 0;

      newLimit_ = 0L;

      return this;
    }

    public Descriptors.Descriptor
    getDescriptorForType() {
      return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_KucCryptogramRequest_descriptor;
    }

    public com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest getDefaultInstanceForType() {
      return com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest.getDefaultInstance();
    }

    public com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest build() {
      // buildPartial does not validate, and isInitialized always returns true for this type, so
      // the throw below is never reached.
      com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    public com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest buildPartial() {
      // Field values are copied into the new message, so later setter calls on this builder do not
      // reach the returned message.
      com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest result = new com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest(this);
      result.kucId_ = kucId_;
      result.newLimit_ = newLimit_;
      onBuilt();
      return result;
    }

    public Builder clone() {
      return (Builder) super.clone();
    }
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
         Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    public Builder mergeFrom(Message other) {
      // A message of this exact type takes the typed path below; any other message goes through
      // the reflective merge of the base class.
      if (other instanceof com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest) {
        return mergeFrom((com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest other) {
      // Returns at once for the default instance, whose fields are all zero, without calling
      // onChanged.
      if (other == com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest.getDefaultInstance()) return this;
      // Only nonzero values are copied, so merging never resets a field to zero. A builder with
      // kucId 7 merged with kucId 0 and newLimit 100 ends with kucId 7 and newLimit 100.
      if (other.getKucId() != 0) {
        setKucId(other.getKucId());
      }
      if (other.getNewLimit() != 0L) {
        setNewLimit(other.getNewLimit());
      }
      onChanged();
      return this;
    }

    public final boolean isInitialized() {
      return true;
    }

    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest parsedMessage = null;
      try {
        // Parses into a fresh message and then merges it, so only fields present in the input
        // overwrite this builder.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure, the finally block still merges the fields read so far before the error
        // propagates; unwrapIOException rethrows the underlying IOException when there is one.
        parsedMessage = (com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    private int kucId_ ;
    /**
     * <code>int32 kucId = 1;</code>
     */
    public int getKucId() {
      return kucId_;
    }
    /**
     * <code>int32 kucId = 1;</code>
     */
    public Builder setKucId(int value) {

      // Any int32 is accepted, including zero and negatives; a zero value is not written by
      // writeTo, so after a round trip it reads back as unset.
      kucId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int32 kucId = 1;</code>
     */
    public Builder clearKucId() {

      kucId_ = 0;
      onChanged();
      return this;
    }

    private long newLimit_ ;
    /**
     * <code>int64 newLimit = 2;</code>
     */
    public long getNewLimit() {
      return newLimit_;
    }
    /**
     * <code>int64 newLimit = 2;</code>
     */
    public Builder setNewLimit(long value) {

      // Any int64 is accepted; as with kucId, zero is omitted on the wire and reads back as the
      // default.
      newLimit_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int64 newLimit = 2;</code>
     */
    public Builder clearNewLimit() {

      newLimit_ = 0L;
      onChanged();
      return this;
    }
    /**
     * Ignores the given set and returns this builder unchanged, so a builder stores no unknown
     * fields either.
     */
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return this;
    }

    /**
     * Also discards the given set, matching setUnknownFields.
     */
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return this;
    }


    // @@protoc_insertion_point(builder_scope:com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest)
  }

  // @@protoc_insertion_point(class_scope:com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest)
  private static final com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest DEFAULT_INSTANCE;
  static {
    // Built with the no-argument constructor, so both fields are zero. newBuilder, toBuilder and
    // mergeFrom compare against this instance by identity.
    DEFAULT_INSTANCE = new com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest();
  }

  public static com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<KucCryptogramRequest>
      PARSER = new AbstractParser<KucCryptogramRequest>() {
    public KucCryptogramRequest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each call builds a new message from the stream; on error, the exception carries the partly
      // read message set in that constructor.
      return new KucCryptogramRequest(input, extensionRegistry);
    }
  };

  public static Parser<KucCryptogramRequest> parser() {
    return PARSER;
  }

  @Override
  public Parser<KucCryptogramRequest> getParserForType() {
    return PARSER;
  }

  public com.evlavel.pcsc.modules.publiccomm.proto.KucCryptogramRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
