/*
 * Protobuf message for a MAC request with an int32 keyId as field 1 and a UTF-8 string plainData
 * as field 2. Instances are made through the nested Builder or read through PARSER, which runs the
 * private stream constructor; writeTo and getSerializedSize emit only fields that differ from
 * their defaults of 0 and empty. The string field holds either a String or a ByteString and is
 * converted lazily, caching whichever form was last asked for. Unknown fields are skipped while
 * parsing, and getUnknownFields always returns the empty default set.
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
 * Protobuf type {@code com.evlavel.pcsc.modules.publiccomm.proto.CmacRequest}
 */
public final class CmacRequest extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:com.evlavel.pcsc.modules.publiccomm.proto.CmacRequest)
        CmacRequestOrBuilder {
private static final long serialVersionUID = 0L;
    // Use CmacRequest.newBuilder() to construct.
    private CmacRequest(GeneratedMessageV3.Builder<?> builder) {
        // Copies no fields itself; buildPartial assigns them right after this returns.
        super(builder);
    }
    /**
     * Used for DEFAULT_INSTANCE and as the starting point of stream parsing, so both begin with
     * the proto3 defaults 0 and empty string.
     */
    private CmacRequest() {
        keyId_ = 0;
        plainData_ = "";
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        // Always the empty default set, because the parsing constructor discards unknown tags and
        // the Builder ignores any unknown fields it is handed.
        return UnknownFieldSet.getDefaultInstance();
    }
    private CmacRequest(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starts from the defaults, so a field absent from the input keeps 0 or the empty string.
        this();
        int mutable_bitField0_ = 0;
        try {
            boolean done = false;
            while (!done) {
                // A tag is the field number shifted left by three, ORed with the wire type;
                // readTag returns 0 once the input is exhausted.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // 8 is field 1 with wire type 0 (varint), i.e. keyId.
                    case 8: {

                        // If the field appears more than once, the last occurrence wins.
                        keyId_ = input.readInt32();
                        break;
                    }
                    // 18 is field 2 with wire type 2 (length-delimited), i.e. plainData.
                    case 18: {
                        // Bytes that are not valid UTF-8 make this throw
                        // InvalidProtocolBufferException instead of storing bad text.
                        String s = input.readStringRequireUtf8();

                        plainData_ = s;
                        break;
                    }
                    default: {
                        // Unknown tags are skipped and their data dropped; skipField returns false
                        // on an end-group tag, which also ends this message.
                        if (!input.skipField(tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so Builder.mergeFrom can still merge what was
            // read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are wrapped so callers see only InvalidProtocolBufferException,
            // again carrying the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            makeExtensionsImmutable();
        }
    }
    public static final Descriptors.Descriptor
    getDescriptor() {
        // Shared descriptor held by CryptoApiServiceOuterClass; reflection and hashCode both rely
        // on it.
        return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CmacRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds reflective field access to this class and its Builder on first use; both classes
        // must be named so setField and getField on either side find their accessors.
        return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CmacRequest_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        CmacRequest.class, Builder.class);
    }

    /**
     * Field numbers match the tags read by the parsing constructor: 1 gives tag 8 and 2 gives tag
     * 18.
     */
    public static final int KEYID_FIELD_NUMBER = 1;
    private int keyId_;
    /**
     * <pre>
     * The id of the key created on smartcard
     * </pre>
     *
     * <code>int32 keyId = 1;</code>
     * @return The keyId.
     */
    @Override
    public int getKeyId() {
        return keyId_;
    }

    public static final int PLAINDATA_FIELD_NUMBER = 2;
    /**
     * Holds a String or a ByteString with the same text; volatile makes a form cached by one
     * thread visible to others.
     */
    private volatile Object plainData_;
    /**
     * <pre>
     * Data to create mac for. Represented as String
     * </pre>
     *
     * <code>string plainData = 2;</code>
     * @return The plainData.
     */
    @Override
    public String getPlainData() {
        // A ByteString is decoded once and replaced by the resulting String, so later calls skip
        // the UTF-8 decoding.
        Object ref = plainData_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            plainData_ = s;
            return s;
        }
    }
    /**
     * <pre>
     * Data to create mac for. Represented as String
     * </pre>
     *
     * <code>string plainData = 2;</code>
     * @return The bytes for plainData.
     */
    @Override
    public ByteString
    getPlainDataBytes() {
        // A String is encoded once and replaced by its ByteString; writeTo and getSerializedSize
        // call this, so after serializing the field is held as bytes.
        Object ref = plainData_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8(
                    (String) ref);
            plainData_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * -1 means not yet checked, 0 false and 1 true; with no required fields only the true state is
     * ever stored.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // No required fields exist, so the first call records true without looking at any field.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // A keyId of 0 is not written, so a message with keyId 0 and one without the field read
        // back the same.
        if (keyId_ != 0) {
            output.writeInt32(1, keyId_);
        }
        // Empty text is skipped the same way; writeString accepts either cached form held in
        // plainData_.
        if (!getPlainDataBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, plainData_);
        }
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1 and caches the first result; the message has no setters, so
        // the cached size stays correct.
        int size = memoizedSize;
        if (size != -1) return size;

        // Example: keyId 5 and plainData "abc" give 2 bytes for field 1 (tag plus one-byte varint)
        // and 5 for field 2 (tag, length 3, three bytes), 7 in all; a negative keyId takes 11
        // bytes because it is sign-extended to a ten-byte varint.
        size = 0;
        if (keyId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(1, keyId_);
        }
        if (!getPlainDataBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, plainData_);
        }
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares field values rather than wire bytes; calling getPlainData on both sides may
        // convert and cache their String forms.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CmacRequest)) {
            // Objects of another type go to the superclass comparison, which in turn compares
            // descriptors and fields.
            return super.equals(obj);
        }
        CmacRequest other = (CmacRequest) obj;

        if (!(getKeyId()
                == other.getKeyId())) return false;
        if (!getPlainData()
                .equals(other.getPlainData())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed, so a hash that really comes out as 0 is simply recomputed on
        // each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Mixing in the descriptor keeps messages of different types with equal field values from
        // sharing a hash.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + KEYID_FIELD_NUMBER;
        hash = (53 * hash) + getKeyId();
        hash = (37 * hash) + PLAINDATA_FIELD_NUMBER;
        hash = (53 * hash) + getPlainData().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * All parseFrom variants go through PARSER; the byte-array, ByteString and ByteBuffer ones
     * fail with InvalidProtocolBufferException, while the stream ones report read errors as
     * IOException.
     */
    public static CmacRequest parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static CmacRequest parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CmacRequest parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static CmacRequest parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CmacRequest parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static CmacRequest parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CmacRequest parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static CmacRequest parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can
     * follow each other on one stream; returns null when the stream is already at its end.
     */
    public static CmacRequest parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static CmacRequest parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static CmacRequest parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static CmacRequest parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // toBuilder on the default instance yields an empty Builder, so this is a fresh builder
        // holding defaults.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(CmacRequest prototype) {
        // Copies the prototype's non-default fields into a fresh builder.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // The default instance has no non-default values to copy, so the merge is skipped for it.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // With a parent set, later changes to this builder are reported to that parent through
        // onChanged.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code com.evlavel.pcsc.modules.publiccomm.proto.CmacRequest}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:com.evlavel.pcsc.modules.publiccomm.proto.CmacRequest)
            CmacRequestOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CmacRequest_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CmacRequest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            CmacRequest.class, Builder.class);
        }

        // Construct using com.evlavel.pcsc.modules.publiccomm.proto.CmacRequest.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (CmacRequest.alwaysUseFieldBuilders) {
            }
        }
        @Override
        public Builder clear() {
            // Resets to the same defaults the private no-argument message constructor uses.
            super.clear();
            keyId_ = 0;

            plainData_ = "";

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return CryptoApiServiceOuterClass.internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CmacRequest_descriptor;
        }

        @Override
        public CmacRequest getDefaultInstanceForType() {
            return CmacRequest.getDefaultInstance();
        }

        @Override
        public CmacRequest build() {
            // isInitialized is always true for this message, so build never throws here and
            // returns the same result as buildPartial.
            CmacRequest result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public CmacRequest buildPartial() {
            // The text holder is shared by reference; String and ByteString cannot be changed, and
            // a later setter only replaces the builder's reference, so the built message is
            // unaffected.
            CmacRequest result = new CmacRequest(this);
            result.keyId_ = keyId_;
            result.plainData_ = plainData_;
            // Marks the builder clean so the next change again notifies a parent builder.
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
            // Another CmacRequest is merged field by field; any other message goes to the
            // superclass reflective merge, which throws IllegalArgumentException when the
            // descriptors differ.
            if (other instanceof CmacRequest) {
                return mergeFrom((CmacRequest)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(CmacRequest other) {
            // Merging the default instance could change nothing, so it returns at once.
            if (other == CmacRequest.getDefaultInstance()) return this;
            // Only non-default values overwrite: merging keyId 0 onto a builder holding 7 keeps 7,
            // and empty text never clears text already set here.
            if (other.getKeyId() != 0) {
                setKeyId(other.getKeyId());
            }
            if (!other.getPlainData().isEmpty()) {
                // Copies the raw reference, keeping whichever form other had cached without
                // converting it.
                plainData_ = other.plainData_;
                onChanged();
            }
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
            CmacRequest parsedMessage = null;
            try {
                // parsePartialFrom runs the stream constructor without an initialization check.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // The partial message attached by the parsing constructor, holding whatever fields
                // were read before the failure.
                parsedMessage = (CmacRequest) e.getUnfinishedMessage();
                // unwrapIOException hands back the underlying IOException when there is one, else
                // the protobuf exception itself.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    // Runs after success and after failure alike, so fields read before an error
                    // are merged before the exception leaves.
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        private int keyId_ ;
        /**
         * <pre>
         * The id of the key created on smartcard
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
         * The id of the key created on smartcard
         * </pre>
         *
         * <code>int32 keyId = 1;</code>
         * @param value The keyId to set.
         * @return This builder for chaining.
         */
        public Builder setKeyId(int value) {

            // Any int is accepted, including 0, which writeTo then leaves out.
            keyId_ = value;
            // Informs a parent builder, if there is one, that this value changed.
            onChanged();
            return this;
        }
        /**
         * <pre>
         * The id of the key created on smartcard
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

        /**
         * Same String-or-ByteString holder as the message field, starting empty.
         */
        private Object plainData_ = "";
        /**
         * <pre>
         * Data to create mac for. Represented as String
         * </pre>
         *
         * <code>string plainData = 2;</code>
         * @return The plainData.
         */
        @Override
        public String getPlainData() {
            // Decodes a held ByteString once and caches the String for later calls.
            Object ref = plainData_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                plainData_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <pre>
         * Data to create mac for. Represented as String
         * </pre>
         *
         * <code>string plainData = 2;</code>
         * @return The bytes for plainData.
         */
        @Override
        public ByteString
        getPlainDataBytes() {
            // Encodes a held String to UTF-8 once and caches the ByteString.
            Object ref = plainData_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                plainData_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <pre>
         * Data to create mac for. Represented as String
         * </pre>
         *
         * <code>string plainData = 2;</code>
         * @param value The plainData to set.
         * @return This builder for chaining.
         */
        public Builder setPlainData(
                String value) {
            // null is refused; clearPlainData is the way to reset to empty text.
            if (value == null) {
                throw new NullPointerException();
            }

            plainData_ = value;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * Data to create mac for. Represented as String
         * </pre>
         *
         * <code>string plainData = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearPlainData() {

            // Takes the default instance's value, the empty string.
            plainData_ = getDefaultInstance().getPlainData();
            onChanged();
            return this;
        }
        /**
         * <pre>
         * Data to create mac for. Represented as String
         * </pre>
         *
         * <code>string plainData = 2;</code>
         * @param value The bytes for plainData to set.
         * @return This builder for chaining.
         */
        public Builder setPlainDataBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Throws IllegalArgumentException when the bytes are not valid UTF-8, since the field
            // is a string and must decode cleanly later.
            checkByteStringIsUtf8(value);

            plainData_ = value;
            onChanged();
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // The given set is ignored and the builder returned unchanged, so unknown fields do
            // not reach built messages this way.
            return this;
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Also ignores its argument, so merges that carry unknown fields keep only the two
            // known fields.
            return this;
        }

        // @@protoc_insertion_point(builder_scope:com.evlavel.pcsc.modules.publiccomm.proto.CmacRequest)
    }

    // @@protoc_insertion_point(class_scope:com.evlavel.pcsc.modules.publiccomm.proto.CmacRequest)
    private static final CmacRequest DEFAULT_INSTANCE;
    static {
        // Created once when the class loads, with all fields at their defaults; newBuilder,
        // mergeFrom and clearPlainData compare against it or read from it.
        DEFAULT_INSTANCE = new CmacRequest();
    }

    public static CmacRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<CmacRequest>
            PARSER = new AbstractParser<CmacRequest>() {
        @Override
        public CmacRequest parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each parse builds a new message from the stream; AbstractParser's parseFrom methods
            // add the initialization check after this returns.
            return new CmacRequest(input, extensionRegistry);
        }
    };

    public static Parser<CmacRequest> parser() {
        // The same instance getParserForType returns, for callers that need a Parser without a
        // message at hand.
        return PARSER;
    }

    @Override
    public Parser<CmacRequest> getParserForType() {
        return PARSER;
    }

    @Override
    public CmacRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
