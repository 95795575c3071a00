package com.evlavel.pcsc.modules.publiccomm.proto;

import com.google.protobuf.AnyProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class CryptoApiServiceOuterClass {
    private CryptoApiServiceOuterClass() {
    }

    static final Descriptors.Descriptor internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveEncryptRawRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveEncryptRawRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DecryptRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DecryptRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CmacRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CmacRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CryptoResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CryptoResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_com_evlavel_pcsc_modules_publiccomm_proto_KucCryptogramRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_com_evlavel_pcsc_modules_publiccomm_proto_KucCryptogramRequest_fieldAccessorTable;

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    static final Descriptors.Descriptor internal_static_com_evlavel_pcsc_modules_publiccomm_proto_EncryptRequest_descriptor;

    static final GeneratedMessageV3.FieldAccessorTable internal_static_com_evlavel_pcsc_modules_publiccomm_proto_EncryptRequest_fieldAccessorTable;

    private static Descriptors.FileDescriptor descriptor;

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        String[] descriptorData = {"\n\u0016CryptoApiService.proto\u0012,com.littransit.pcsc.modules.publiccomm.proto\u001a\u0019google/protobuf/any.proto\"\u008d\u0001\n\u000eEncrypt" +
                "Request\u0012\u000f\n\u0007rawData\u0018\u0001 \u0001(\t\u0012\r\n\u0005keyId\u0018\u0002 \u0001(\u0005\u0012[\n\u000fcry" +
                "ptoMechanism\u0018\u0003 \u0001(\u000e2B.com.littransit.pcsc.modules.publiccomm.pr" +
                "oto.ProtoCryptoMechanism\"\u00bc\u0001\n\u0017DeriveEncryptRawRequest\u0012\r\n\u0005" +
                "keyId\u0018\u0001 \u0001(\u0005\u0012\u0010\n\bderiveIv\u0018\u0002 \u0001(\t\u0012\u0012\n\nderiveData\u0018\u0003" +
                " \u0001(\t\u0012[\n\u000fcryptoMechanism\u0018\u0004 \u0001(\u000e2B.com.littransit" +
                ".pcsc.modules.publiccomm.proto.ProtoCryptoMechanism\u0012\u000f\n\u0007raw" +
                "Data\u0018\u0005 \u0001(\t\"6\n\u000eDecryptRequest\u0012\u0015\n\rencryptedData\u0018\u0001" +
                " \u0001(\t\u0012\r\n\u0005keyId\u0018\u0002 \u0001(\u0005\"/\n\u000bCmacRequest\u0012\r\n\u0005ke" +
                "yId\u0018\u0001 \u0001(\u0005\u0012\u0011\n\tplainData\u0018\u0002 \u0001(\t\"0\n\rDeriveRequest\u0012\r\n\u0005" +
                "keyId\u0018\u0001 \u0001(\u0005\u0012\u0010\n\bhexSamId\u0018\u0002 \u0001(\t\"\'\n\u000eCryptoResponse\u0012\u0015" +
                "\n\rprocessedData\u0018\u0001 \u0001(\t\"7\n\u0014KucCryptogramRequest\u0012\r\n\u0005kucId\u0018\u0001" +
                " \u0001(\u0005\u0012\u0010\n\bnewLimit\u0018\u0002 \u0001(\u0003*a\n\u0014ProtoCryptoMechanism\u0012\u000b\n\u0007AE" +
                "S_CBC\u0010\u0000\u0012\u000f\n\u000bAES_CBC_PAD\u0010\u0001\u0012\u000b\n\u0007AES_GCM\u0010\u0002\u0012\u0010\n\fDES3_CBC_PAD\u0010\u0003" +
                "\u0012\f\n\bDES3_CBC\u0010\u00042\u0090\t\n\u0010CryptoApiService\u0012\u0085\u0001\n" +
                "\u0007encrypt\u0012<.com.evlavel.pcsc.modules.publiccomm.proto.EncryptRequest\u001a<" +
                ".com.littransit.pcsc.modules.publiccomm.proto.CryptoResponse\u0012\u0085\u0001\n\u0007" +
                "decrypt\u0012<.com.evlavel.pcsc.modules.publiccomm.proto.DecryptRequest\u001a<.com.evlavel" +
                ".pcsc.modules.publiccomm.proto.CryptoResponse\u0012\u0090\u0001\n\u0012encr" +
                "yptWithDerived\u0012<.com.evlavel.pcsc.modules.publiccomm.proto.EncryptRequest\u001a<.com.litt" +
                "ransit.pcsc.modules.publiccomm.proto.CryptoResponse\u0012\u0090\u0001\n\u0012decryptWithDerived\u0012" +
                "<.com.evlavel.pcsc.modules.publiccomm.proto.DecryptRequest\u001a<.com.evlavel.pcsc.modules." +
                "publiccomm.proto.CryptoResponse\u0012\u007f\n\u0004cmac\u00129.com.littransi" +
                "t.pcsc.modules.publiccomm.proto.CmacRequest\u001a<.com.evlavel.pcsc.modules.pub" +
                "liccomm.proto.CryptoResponse\u0012\u009c\u0001\n\u0015encryptWithDerivedRaw\u0012E.com.littransit.pcsc.modules.public" +
                "comm.proto.DeriveEncryptRawRequest\u001a<.com.evlavel.pcsc.modules.publiccomm.proto.CryptoResponse\u0012\u008b\u0001\n\u000eextractD" +
                "erived\u0012;.com.evlavel.pcsc.modules.publiccomm.proto.DeriveRequest\u001a<.com.evlavel.pcsc." +
                "modules.publiccomm.proto.CryptoResponse\u0012\u0097\u0001\n\u0013updateKucCryptogram\u0012B.com.evlavel.pcsc.modules.publi" +
                "ccomm.proto.KucCryptogramRequest\u001a<.com.evlavel.pcsc.modules.publiccomm.proto.CryptoResponseB0\n,com.littran" +
                "sit.pcsc.modules.publiccomm.protoP\u0001b\u0006proto3"
        };


        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {

            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{
                AnyProto.getDescriptor()
        }, assigner);
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_EncryptRequest_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_EncryptRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_com_evlavel_pcsc_modules_publiccomm_proto_EncryptRequest_descriptor,
                new String[]{"RawData", "KeyId", "CryptoMechanism",});
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveEncryptRawRequest_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveEncryptRawRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveEncryptRawRequest_descriptor,
                new String[]{"KeyId", "DeriveIv", "DeriveData", "CryptoMechanism", "RawData",});
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DecryptRequest_descriptor = getDescriptor().getMessageTypes().get(2);
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DecryptRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DecryptRequest_descriptor,
                new String[]{"EncryptedData", "KeyId",});
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CmacRequest_descriptor = getDescriptor().getMessageTypes().get(3);
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CmacRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CmacRequest_descriptor,
                new String[]{"KeyId", "PlainData",});
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveRequest_descriptor = getDescriptor().getMessageTypes().get(4);
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_com_evlavel_pcsc_modules_publiccomm_proto_DeriveRequest_descriptor,
                new String[]{"KeyId", "HexSamId",});
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CryptoResponse_descriptor = getDescriptor().getMessageTypes().get(5);
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CryptoResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_com_evlavel_pcsc_modules_publiccomm_proto_CryptoResponse_descriptor,
                new String[]{"ProcessedData",});
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_KucCryptogramRequest_descriptor = getDescriptor().getMessageTypes().get(6);
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_KucCryptogramRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_com_evlavel_pcsc_modules_publiccomm_proto_KucCryptogramRequest_descriptor,
                new String[]{"KucId", "NewLimit",});
        AnyProto.getDescriptor();
    }
}
