/*
 * Holds an immutable request message with five fields (an int keyId, three text fields deriveIv,
 * deriveData and rawData, and a cryptoMechanism enum number) and converts it to and from the
 * protobuf wire format. Bytes come in through the static parseFrom and parseDelimitedFrom methods,
 * which hand off to PARSER, whose parsing constructor reads tags until the input ends. On the way
 * out, writeTo and getSerializedSize emit only fields that differ from their defaults. Instances
 * are made through the nested Builder, which holds the same five fields mutably, merges other
 * messages or streams into them, and copies them into a new message in buildPartial. Each text
 * field is stored as a String or a UTF-8 ByteString, and its getters cache whichever form they
 * convert to; size and hash code are memoized, and unknown fields are dropped.
 */
package com.evlavel.pcsc.modules.publiccomm.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * <pre>
 *    加密服务:衍生加密数据
 * </pre>
 *
 * Protobuf type {@code com.evlavel.pcsc.modules.publiccomm.proto.DeriveEncryptRawRequest}
 */
public final class DeriveEncryptRawRequest extends
        GeneratedMessageV3 implements
        DeriveEncryptRawRequestOrBuilder {
private static final long serialVersionUID = 0L;
  // Use DeriveEncryptRawRequest.newBuilder() to construct.
  private DeriveEncryptRawRequest(GeneratedMessageV3.Builder<?> builder) {
    // Leaves every field at its Java default; buildPartial assigns all five fields right after
    // this constructor returns.
    super(builder);
  }
  /**
   * Sets the proto3 defaults (0 and empty strings). DEFAULT_INSTANCE is made through this
   * constructor, and the parsing constructor starts from it so that absent fields keep these
   * values.
   */
  private DeriveEncryptRawRequest() {
    keyId_ = 0;
    deriveIv_ = "";
    deriveData_ = "";
    cryptoMechanism_ = 0;
    rawData_ = "";
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    // Always returns the empty set: the parsing constructor skips unrecognized tags instead of
    // recording them, so nothing unknown is kept.
    return UnknownFieldSet.getDefaultInstance();
  }
  private DeriveEncryptRawRequest(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    // Runs the default constructor first so any field missing from the input stays 0 or empty.
    this();
    int mutable_bitField0_ = 0;
    try {
      boolean done = false;
      while (!done) {
        // A tag is (fieldNumber << 3) | wireType, and readTag returns 0 at end of input. So 8 =
        // field 1 as a varint (1<<3|0), 18, 26 and 42 = fields 2, 3 and 5 as length-delimited
        // (n<<3|2), and 32 = field 4 as a varint.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Any tag not listed below is read past and discarded; skipField returns false on an
            // end-group tag, which also ends this message.
            if (!input.skipField(tag)) {
              done = true;
            }
            break;
          }
          case 8: {

            // If field 1 repeats in the input, the last value read wins, and the same holds for
            // each field below.
            keyId_ = input.readInt32();
            break;
          }
          case 18: {
            // Rejects bytes that are not valid UTF-8 by throwing InvalidProtocolBufferException,
            // which the catch below handles.
            String s = input.readStringRequireUtf8();

            deriveIv_ = s;
            break;
          }
          case 26: {
            String s = input.readStringRequireUtf8();

            deriveData_ = s;
            break;
          }
          case 32: {
            // Keeps the raw number even when it matches no ProtoCryptoMechanism constant;
            // getCryptoMechanism maps such numbers to UNRECOGNIZED, while getCryptoMechanismValue
            // and writeTo keep them as read.
            int rawValue = input.readEnum();

            cryptoMechanism_ = rawValue;
            break;
          }
          case 42: {
            String s = input.readStringRequireUtf8();

            rawData_ = s;
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message so Builder.mergeFrom can still merge the fields read
      // before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Wraps plain I/O failures so every error leaving this constructor is an
      // InvalidProtocolBufferException that carries the partial message.
      throw new InvalidProtocolBufferException(
              e).setUnfinishedMessage(this);
    } finally {
      // Runs in finally so it happens whether parsing succeeded or threw.
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
  getDescriptor() {
    return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveEncryptRawRequest_descriptor;
  }

  @Override
  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    // Lazily prepares the reflection accessors that link descriptor fields to this class and its
    // Builder; the super-class setField, clearField and mergeFrom(Message) paths depend on it.
    return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveEncryptRawRequest_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                    DeriveEncryptRawRequest.class, DeriveEncryptRawRequest.Builder.class);
  }

  public static final int KEYID_FIELD_NUMBER = 1;
  private int keyId_;
  /**
   * <pre>
   *密钥ID
   * </pre>
   *
   * <code>int32 keyId = 1;</code>
   * @return The keyId.
   */
  public int getKeyId() {
    return keyId_;
  }

  public static final int DERIVEIV_FIELD_NUMBER = 2;
  /**
   * Holds either a String or a ByteString. The getters below swap in the form they produce, and
   * volatile makes that swap visible to other threads reading the same message.
   */
  private volatile Object deriveIv_;
  /**
   * <pre>
   *衍生向量
   * </pre>
   *
   * <code>string deriveIv = 2;</code>
   * @return The deriveIv.
   */
  @Override
  public String getDeriveIv() {
    // Parsing stores a String here, but buildPartial may copy in a ByteString from the Builder, so
    // both cases occur.
    Object ref = deriveIv_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
              (ByteString) ref;
      // Caches the decoded text so later calls skip decoding; the message's value does not change,
      // only its stored form.
      String s = bs.toStringUtf8();
      deriveIv_ = s;
      return s;
    }
  }
  /**
   * <pre>
   *衍生向量
   * </pre>
   *
   * <code>string deriveIv = 2;</code>
   * @return The bytes for deriveIv.
   */
  @Override
  public ByteString
  getDeriveIvBytes() {
    Object ref = deriveIv_;
    if (ref instanceof String) {
      // Caching the encoded bytes lets writeTo and getSerializedSize, which call this getter,
      // reuse them instead of encoding the string again.
      ByteString b =
              ByteString.copyFromUtf8((String) ref);
      deriveIv_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int DERIVEDATA_FIELD_NUMBER = 3;
  private volatile Object deriveData_;
  /**
   * <pre>
   *衍生数据
   * </pre>
   *
   * <code>string deriveData = 3;</code>
   * @return The deriveData.
   */
  @Override
  public String getDeriveData() {
    Object ref = deriveData_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
              (ByteString) ref;
      String s = bs.toStringUtf8();
      deriveData_ = s;
      return s;
    }
  }
  /**
   * <pre>
   *衍生数据
   * </pre>
   *
   * <code>string deriveData = 3;</code>
   * @return The bytes for deriveData.
   */
  @Override
  public ByteString
  getDeriveDataBytes() {
    Object ref = deriveData_;
    if (ref instanceof String) {
      ByteString b =
              ByteString.copyFromUtf8((String) ref);
      deriveData_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int CRYPTOMECHANISM_FIELD_NUMBER = 4;
  private int cryptoMechanism_;
  /**
   * <pre>
   *加密机制
   * </pre>
   *
   * <code>.com.evlavel.pcsc.modules.publiccomm.proto.ProtoCryptoMechanism cryptoMechanism = 4;</code>
   * @return The enum numeric value on the wire for cryptoMechanism.
   */
  @Override public int getCryptoMechanismValue() {
    return cryptoMechanism_;
  }
  /**
   * <pre>
   *加密机制
   * </pre>
   *
   * <code>.com.evlavel.pcsc.modules.publiccomm.proto.ProtoCryptoMechanism cryptoMechanism = 4;</code>
   * @return The cryptoMechanism.
   */
  @Override public ProtoCryptoMechanism getCryptoMechanism() {
    @SuppressWarnings("deprecation")
    ProtoCryptoMechanism result = ProtoCryptoMechanism.valueOf(cryptoMechanism_);
    return result == null ? ProtoCryptoMechanism.UNRECOGNIZED : result;
  }

  public static final int RAWDATA_FIELD_NUMBER = 5;
  private volatile Object rawData_;
  /**
   * <pre>
   *数据
   * </pre>
   *
   * <code>string rawData = 5;</code>
   * @return The rawData.
   */
  @Override
  public String getRawData() {
    Object ref = rawData_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
              (ByteString) ref;
      String s = bs.toStringUtf8();
      rawData_ = s;
      return s;
    }
  }
  /**
   * <pre>
   *数据
   * </pre>
   *
   * <code>string rawData = 5;</code>
   * @return The bytes for rawData.
   */
  @Override
  public ByteString
  getRawDataBytes() {
    Object ref = rawData_;
    if (ref instanceof String) {
      ByteString b =
              ByteString.copyFromUtf8((String) ref);
      rawData_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Three states: -1 not yet checked, 1 initialized, 0 not; with no required fields the check
   * below always stores and returns true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
          throws IOException {
    // Fields equal to their default are left off the wire, so a message with every field at its
    // default serializes to zero bytes.
    if (keyId_ != 0) {
      output.writeInt32(1, keyId_);
    }
    // Calling the Bytes getter converts and caches the field as a ByteString, so writeString
    // writes the cached bytes; an empty string is not written.
    if (!getDeriveIvBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, deriveIv_);
    }
    if (!getDeriveDataBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 3, deriveData_);
    }
    // The enum is skipped when it equals AES_CBC's number, and getSerializedSize applies the same
    // test so the two always agree.
    if (cryptoMechanism_ != ProtoCryptoMechanism.AES_CBC.getNumber()) {
      output.writeEnum(4, cryptoMechanism_);
    }
    if (!getRawDataBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 5, rawData_);
    }
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed; since the message's values do not change, the first result is
    // stored and reused.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (keyId_ != 0) {
      // Counts tag plus varint. For keyId 5: 1 tag byte + 1 value byte = 2. A negative int32 is
      // sign-extended to a 10-byte varint, giving 11.
      size += CodedOutputStream
              .computeInt32Size(1, keyId_);
    }
    if (!getDeriveIvBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, deriveIv_);
    }
    if (!getDeriveDataBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(3, deriveData_);
    }
    if (cryptoMechanism_ != ProtoCryptoMechanism.AES_CBC.getNumber()) {
      size += CodedOutputStream
              .computeEnumSize(4, cryptoMechanism_);
    }
    if (!getRawDataBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(5, rawData_);
    }
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof DeriveEncryptRawRequest)) {
      // For an argument of another type this defers to the super-class comparison instead of
      // returning false directly.
      return super.equals(obj);
    }
    DeriveEncryptRawRequest other = (DeriveEncryptRawRequest) obj;

    boolean result = true;
    result = result && (getKeyId()
            == other.getKeyId());
    result = result && getDeriveIv()
            .equals(other.getDeriveIv());
    result = result && getDeriveData()
            .equals(other.getDeriveData());
    // Compares raw enum numbers, so two unrecognized values are equal only when their numbers
    // match.
    result = result && cryptoMechanism_ == other.cryptoMechanism_;
    result = result && getRawData()
            .equals(other.getRawData());
    return result;
  }

  @Override
  public int hashCode() {
    // 0 marks "not computed", so a hash that happens to come out as 0 is recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixes the descriptor hash, then each field number followed by its value, so equal values in
    // different fields contribute differently.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + KEYID_FIELD_NUMBER;
    hash = (53 * hash) + getKeyId();
    hash = (37 * hash) + DERIVEIV_FIELD_NUMBER;
    hash = (53 * hash) + getDeriveIv().hashCode();
    hash = (37 * hash) + DERIVEDATA_FIELD_NUMBER;
    hash = (53 * hash) + getDeriveData().hashCode();
    hash = (37 * hash) + CRYPTOMECHANISM_FIELD_NUMBER;
    hash = (53 * hash) + cryptoMechanism_;
    hash = (37 * hash) + RAWDATA_FIELD_NUMBER;
    hash = (53 * hash) + getRawData().hashCode();
    // unknownFields is the super-class field, not the getUnknownFields override above;
    // setUnknownFields in the Builder never fills it.
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static DeriveEncryptRawRequest parseFrom(
          ByteBuffer data)
          throws InvalidProtocolBufferException {
    // Each byte-source overload hands off to PARSER and throws InvalidProtocolBufferException on
    // malformed input or a message that is not initialized.
    return PARSER.parseFrom(data);
  }
  public static DeriveEncryptRawRequest parseFrom(
          ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DeriveEncryptRawRequest parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DeriveEncryptRawRequest parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DeriveEncryptRawRequest parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DeriveEncryptRawRequest parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DeriveEncryptRawRequest parseFrom(InputStream input)
          throws IOException {
    // Stream overloads go through parseWithIOException, which lets a plain IOException from the
    // stream reach the caller unwrapped.
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static DeriveEncryptRawRequest parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static DeriveEncryptRawRequest parseDelimitedFrom(InputStream input)
          throws IOException {
    // Reads a varint length prefix first, then exactly that many bytes as the message, so several
    // messages can share one stream.
    return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input);
  }
  public static DeriveEncryptRawRequest parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static DeriveEncryptRawRequest parseFrom(
          CodedInputStream input)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static DeriveEncryptRawRequest parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE.toBuilder() takes the shortcut below and yields an empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(DeriveEncryptRawRequest prototype) {
    // Starts empty and merges the prototype, so only its non-default fields are copied.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Skips the merge for the default instance, since merging it would be a no-op anyway.
    return this == DEFAULT_INSTANCE
            ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
          BuilderParent parent) {
    // The parent is told of changes through onChanged when this Builder is nested inside another
    // builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   *    加密服务:衍生加密数据
   * </pre>
   *
   * Protobuf type {@code com.evlavel.pcsc.modules.publiccomm.proto.DeriveEncryptRawRequest}
   */
  public static final class Builder extends
          GeneratedMessageV3.Builder<Builder> implements
          DeriveEncryptRawRequestOrBuilder {
    public static final Descriptors.Descriptor
    getDescriptor() {
      return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveEncryptRawRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveEncryptRawRequest_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                      DeriveEncryptRawRequest.class, DeriveEncryptRawRequest.Builder.class);
    }

    // Construct using com.evlavel.pcsc.modules.publiccomm.proto.DeriveEncryptRawRequest.newBuilder()
    private Builder() {
      // The check below has an empty body because this message has no nested message fields
      // needing field builders.
      maybeForceBuilderInitialization();
    }

    private Builder(
            BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (DeriveEncryptRawRequest.alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      // Resets every field to the same defaults as the message's no-arg constructor, after the
      // super-class resets its own state.
      super.clear();
      keyId_ = 0;

      deriveIv_ = "";

      deriveData_ = "";

      cryptoMechanism_ = 0;

      rawData_ = "";

      return this;
    }

    @Override
    public Descriptors.Descriptor
    getDescriptorForType() {
      return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveEncryptRawRequest_descriptor;
    }

    @Override
    public DeriveEncryptRawRequest getDefaultInstanceForType() {
      return DeriveEncryptRawRequest.getDefaultInstance();
    }

    @Override
    public DeriveEncryptRawRequest build() {
      // isInitialized is always true for this type, so build never throws here and acts the same
      // as buildPartial.
      DeriveEncryptRawRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public DeriveEncryptRawRequest
    buildPartial() {
      // Copies field references as stored, String or ByteString, so text already encoded in the
      // Builder reaches the message without re-encoding.
      DeriveEncryptRawRequest result = new DeriveEncryptRawRequest(this);
      result.keyId_ = keyId_;
      result.deriveIv_ = deriveIv_;
      result.deriveData_ = deriveData_;
      result.cryptoMechanism_ = cryptoMechanism_;
      result.rawData_ = rawData_;
      // Tells the super-class the Builder has produced a message; later setters still work on the
      // Builder's own fields.
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
            Descriptors.FieldDescriptor field,
            Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
            Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
            Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
            Descriptors.FieldDescriptor field,
            int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
            Descriptors.FieldDescriptor field,
            Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // Same-type messages take the typed merge below; any other Message goes through the
      // super-class descriptor-based merge.
      if (other instanceof DeriveEncryptRawRequest) {
        return mergeFrom((DeriveEncryptRawRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(DeriveEncryptRawRequest other) {
      // Identity check only; a different instance whose fields all hold defaults still runs the
      // checks below, each of which then does nothing.
      if (other == DeriveEncryptRawRequest.getDefaultInstance()) return this;
      // Proto3 merge: only non-default values overwrite. If this Builder has keyId 7 and other has
      // keyId 0, keyId stays 7, so a merge can never reset a field to 0 or empty.
      if (other.getKeyId() != 0) {
        setKeyId(other.getKeyId());
      }
      if (!other.getDeriveIv().isEmpty()) {
        // Copies the other message's stored form directly, avoiding a UTF-8 round trip.
        deriveIv_ = other.deriveIv_;
        onChanged();
      }
      if (!other.getDeriveData().isEmpty()) {
        deriveData_ = other.deriveData_;
        onChanged();
      }
      // Tests the raw number against 0 and copies it through the value setter, so unrecognized
      // numbers are merged unchanged.
      if (other.cryptoMechanism_ != 0) {
        setCryptoMechanismValue(other.getCryptoMechanismValue());
      }
      if (!other.getRawData().isEmpty()) {
        rawData_ = other.rawData_;
        onChanged();
      }
      // Runs even when nothing was copied, so a parent builder is notified on every merge call.
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      DeriveEncryptRawRequest parsedMessage = null;
      try {
        // Parses into a fresh message; on failure the partial message is taken from the exception,
        // merged in finally, and the underlying IOException is rethrown.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (DeriveEncryptRawRequest) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          // Runs on success and on failure alike, so fields read before an error stay in this
          // Builder.
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * The Builder holds its own mutable copy of each field; these start at the same defaults as
     * the message.
     */
    private int keyId_ ;
    /**
     * <pre>
     *密钥ID
     * </pre>
     *
     * <code>int32 keyId = 1;</code>
     * @return The keyId.
     */
    @Override
    public int getKeyId() {
      return keyId_;
    }
    /**
     * <pre>
     *密钥ID
     * </pre>
     *
     * <code>int32 keyId = 1;</code>
     * @param value The keyId to set.
     * @return This builder for chaining.
     */
    public Builder setKeyId(int value) {

      keyId_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     *密钥ID
     * </pre>
     *
     * <code>int32 keyId = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearKeyId() {

      keyId_ = 0;
      onChanged();
      return this;
    }

    private Object deriveIv_ = "";
    /**
     * <pre>
     *衍生向量
     * </pre>
     *
     * <code>string deriveIv = 2;</code>
     * @return The deriveIv.
     */
    public String getDeriveIv() {
      // Same lazy conversion as the message getter: text set as bytes is decoded once and cached
      // as a String.
      Object ref = deriveIv_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        deriveIv_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     *衍生向量
     * </pre>
     *
     * <code>string deriveIv = 2;</code>
     * @return The bytes for deriveIv.
     */
    public ByteString
    getDeriveIvBytes() {
      Object ref = deriveIv_;
      if (ref instanceof String) {
        // Encodes once and keeps the ByteString so buildPartial passes encoded bytes into the
        // message.
        ByteString b = ByteString.copyFromUtf8((String) ref);
        deriveIv_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     *衍生向量
     * </pre>
     *
     * <code>string deriveIv = 2;</code>
     * @param value The deriveIv to set.
     * @return This builder for chaining.
     */
    public Builder setDeriveIv(
            String value) {
      // Null is rejected up front; to reset the field use clearDeriveIv, which restores the empty
      // string.
      if (value == null) {
        throw new NullPointerException();
      }

      deriveIv_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     *衍生向量
     * </pre>
     *
     * <code>string deriveIv = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearDeriveIv() {

      // Takes the default instance's value, the empty string, so a cleared field is omitted on
      // write.
      deriveIv_ = getDefaultInstance().getDeriveIv();
      onChanged();
      return this;
    }
    /**
     * <pre>
     *衍生向量
     * </pre>
     *
     * <code>string deriveIv = 2;</code>
     * @param value The bytes for deriveIv to set.
     * @return This builder for chaining.
     */
    public Builder setDeriveIvBytes(
            ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Throws IllegalArgumentException for bytes that are not valid UTF-8, so the field always
      // holds decodable text.
      checkByteStringIsUtf8(value);

      deriveIv_ = value;
      onChanged();
      return this;
    }

    private Object deriveData_ = "";
    /**
     * <pre>
     *衍生数据
     * </pre>
     *
     * <code>string deriveData = 3;</code>
     * @return The deriveData.
     */
    public String getDeriveData() {
      Object ref = deriveData_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        deriveData_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     *衍生数据
     * </pre>
     *
     * <code>string deriveData = 3;</code>
     * @return The bytes for deriveData.
     */
    public ByteString
    getDeriveDataBytes() {
      Object ref = deriveData_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        deriveData_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     *衍生数据
     * </pre>
     *
     * <code>string deriveData = 3;</code>
     * @param value The deriveData to set.
     * @return This builder for chaining.
     */
    public Builder setDeriveData(
            String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      // Stores the String as given; it is encoded only when a Bytes getter or serialization needs
      // it.
      deriveData_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     *衍生数据
     * </pre>
     *
     * <code>string deriveData = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearDeriveData() {

      deriveData_ = getDefaultInstance().getDeriveData();
      onChanged();
      return this;
    }
    /**
     * <pre>
     *衍生数据
     * </pre>
     *
     * <code>string deriveData = 3;</code>
     * @param value The bytes for deriveData to set.
     * @return This builder for chaining.
     */
    public Builder setDeriveDataBytes(
            ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Same UTF-8 check as the other bytes setters; the bytes are kept as given and decoded only
      // if getDeriveData is called.
      checkByteStringIsUtf8(value);

      deriveData_ = value;
      onChanged();
      return this;
    }

    private int cryptoMechanism_ = 0;
    /**
     * <pre>
     *加密机制
     * </pre>
     *
     * <code>.com.evlavel.pcsc.modules.publiccomm.proto.ProtoCryptoMechanism cryptoMechanism = 4;</code>
     * @return The enum numeric value on the wire for cryptoMechanism.
     */
    @Override public int getCryptoMechanismValue() {
      return cryptoMechanism_;
    }
    /**
     * <pre>
     *加密机制
     * </pre>
     *
     * <code>.com.evlavel.pcsc.modules.publiccomm.proto.ProtoCryptoMechanism cryptoMechanism = 4;</code>
     * @param value The enum numeric value on the wire for cryptoMechanism to set.
     * @return This builder for chaining.
     */
    public Builder setCryptoMechanismValue(int value) {

      // Accepts any int without checking it against ProtoCryptoMechanism; an unknown number is
      // serialized as is and reads back as UNRECOGNIZED through getCryptoMechanism.
      cryptoMechanism_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     *加密机制
     * </pre>
     *
     * <code>.com.evlavel.pcsc.modules.publiccomm.proto.ProtoCryptoMechanism cryptoMechanism = 4;</code>
     * @return The cryptoMechanism.
     */
    @Override
    public ProtoCryptoMechanism getCryptoMechanism() {
      @SuppressWarnings("deprecation")
      ProtoCryptoMechanism result = ProtoCryptoMechanism.valueOf(cryptoMechanism_);
      // Maps numbers with no matching constant to UNRECOGNIZED, as the message getter does.
      return result == null ? ProtoCryptoMechanism.UNRECOGNIZED : result;
    }
    /**
     * <pre>
     *加密机制
     * </pre>
     *
     * <code>.com.evlavel.pcsc.modules.publiccomm.proto.ProtoCryptoMechanism cryptoMechanism = 4;</code>
     * @param value The cryptoMechanism to set.
     * @return This builder for chaining.
     */
    public Builder setCryptoMechanism(ProtoCryptoMechanism value) {
      if (value == null) {
        throw new NullPointerException();
      }

      // Stores the constant's wire number, so the Builder keeps only ints, never enum objects.
      cryptoMechanism_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <pre>
     *加密机制
     * </pre>
     *
     * <code>.com.evlavel.pcsc.modules.publiccomm.proto.ProtoCryptoMechanism cryptoMechanism = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearCryptoMechanism() {

      // Resets to 0, the same value clear() and the default instance use.
      cryptoMechanism_ = 0;
      onChanged();
      return this;
    }

    private Object rawData_ = "";
    /**
     * <pre>
     *数据
     * </pre>
     *
     * <code>string rawData = 5;</code>
     * @return The rawData.
     */
    public String getRawData() {
      Object ref = rawData_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        rawData_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     *数据
     * </pre>
     *
     * <code>string rawData = 5;</code>
     * @return The bytes for rawData.
     */
    public ByteString
    getRawDataBytes() {
      Object ref = rawData_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        rawData_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     *数据
     * </pre>
     *
     * <code>string rawData = 5;</code>
     * @param value The rawData to set.
     * @return This builder for chaining.
     */
    public Builder setRawData(
            String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      // Stored as a String; writeTo later encodes and caches it through getRawDataBytes.
      rawData_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     *数据
     * </pre>
     *
     * <code>string rawData = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearRawData() {

      // Restores the default instance's empty string, which makes writeTo leave field 5 out.
      rawData_ = getDefaultInstance().getRawData();
      onChanged();
      return this;
    }
    /**
     * <pre>
     *数据
     * </pre>
     *
     * <code>string rawData = 5;</code>
     * @param value The bytes for rawData to set.
     * @return This builder for chaining.
     */
    public Builder setRawDataBytes(
            ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Invalid UTF-8 makes this throw IllegalArgumentException before the field changes.
      checkByteStringIsUtf8(value);

      rawData_ = value;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
            final UnknownFieldSet unknownFields) {
      // Ignores the given set and returns this Builder unchanged, so no unknown fields are ever
      // kept.
      return this;
    }

    @Override
    public final Builder mergeUnknownFields(
            final UnknownFieldSet unknownFields) {
      // Also ignores its argument, in line with setUnknownFields and the empty getUnknownFields.
      return this;
    }
  }

  private static final DeriveEncryptRawRequest DEFAULT_INSTANCE;
  static {
    // Built once when the class loads with every field at its default; newBuilder,
    // getDefaultInstance and the Builder's clear methods all read from it.
    DEFAULT_INSTANCE = new DeriveEncryptRawRequest();
  }

  public static DeriveEncryptRawRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<DeriveEncryptRawRequest>
          PARSER = new AbstractParser<DeriveEncryptRawRequest>() {
    @Override
    public DeriveEncryptRawRequest parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      // Every parse path ends here: the parsing constructor reads the whole input into a new
      // message.
      return new DeriveEncryptRawRequest(input, extensionRegistry);
    }
  };

  public static Parser<DeriveEncryptRawRequest> parser() {
    // Exposes the same PARSER the static parseFrom methods use, for callers that take a Parser
    // object.
    return PARSER;
  }

  @Override
  public Parser<DeriveEncryptRawRequest> getParserForType() {
    // Instance access to the shared parser, so code holding any instance can parse more messages
    // of this type.
    return PARSER;
  }

  @Override
  public DeriveEncryptRawRequest getDefaultInstanceForType() {
    // Returns the shared all-defaults instance, the same object as getDefaultInstance().
    return DEFAULT_INSTANCE;
  }

}
