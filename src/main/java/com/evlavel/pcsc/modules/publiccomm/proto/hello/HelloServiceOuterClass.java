/*
 * Builds the protobuf descriptors for the hello service's request and response messages once, when
 * the class loads, and exposes them to the generated message classes. The static block parses the
 * embedded serialized descriptor, with the descriptor of AnyProto as its dependency, and receives
 * the result through an assigner callback. It then looks up each message type by position and
 * builds a field accessor table for it. The other members read the static fields this block fills,
 * so they are valid only after class initialization finishes.
 */
package com.evlavel.pcsc.modules.publiccomm.proto.hello;

import com.google.protobuf.AnyProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class HelloServiceOuterClass {
  private HelloServiceOuterClass() {}
  /**
   * Has an empty body, so calling it adds nothing to the registry.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // The cast selects the lite overload above; without it this call would resolve to itself and
    // recurse without end.
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  static final Descriptors.Descriptor
    internal_static_com_evlavel_pcsc_modules_publiccomm_proto_hello_HelloRequest_descriptor;
  static final
    GeneratedMessageV3.FieldAccessorTable
      internal_static_com_evlavel_pcsc_modules_publiccomm_proto_hello_HelloRequest_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_evlavel_pcsc_modules_publiccomm_proto_hello_HelloResponse_descriptor;
  static final
    GeneratedMessageV3.FieldAccessorTable
      internal_static_com_evlavel_pcsc_modules_publiccomm_proto_hello_HelloResponse_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor data split into string literals; the builder joins the pieces before
    // parsing, so they must not be edited by hand.
    String[] descriptorData = {
      "\n\022HelloService.proto\0222com.evlavel.pcs" +
      "c.modules.publiccomm.proto.hello\032\031google" +
      "/protobuf/any.proto\"3\n\014HelloRequest\022\021\n\tf" +
      "irstName\030\001 \001(\t\022\020\n\010lastName\030\002 \001(\t\"!\n\rHel" +
      "loResponse\022\020\n\010greeting\030\001 \001(\t2\235\001\n\014HelloSe" +
      "rvice\022\214\001\n\005hello\022@.com.evlavel.pcsc.mo" +
      "dules.publiccomm.proto.hello.HelloReques" +
      "t\032A.com.evlavel.pcsc.modules.publicco" +
      "mm.proto.hello.HelloResponseB6\n2com.litt" +
      "ransit.pcsc.modules.publiccomm.proto.hell" +
      "oP\001b\006proto3"
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            // This is the only place descriptor is assigned, so getDescriptor() returns null until
            // this callback has run.
            descriptor = root;
            return null;
          }
        };
    // Must run before the lookups below, because they call getDescriptor().
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          com.google.protobuf.AnyProto.getDescriptor(),
        }, assigner);
    // Index 0 follows the order of message types in the serialized data.
    internal_static_com_evlavel_pcsc_modules_publiccomm_proto_hello_HelloRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Names are listed in field-number order, and the accessor table derives accessor method names
    // from them, so they must match the generated getters.
    internal_static_com_evlavel_pcsc_modules_publiccomm_proto_hello_HelloRequest_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_hello_HelloRequest_descriptor,
        new String[] { "FirstName", "LastName", });
    // Index 1 is the second message type in the serialized data.
    internal_static_com_evlavel_pcsc_modules_publiccomm_proto_hello_HelloResponse_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_com_evlavel_pcsc_modules_publiccomm_proto_hello_HelloResponse_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_evlavel_pcsc_modules_publiccomm_proto_hello_HelloResponse_descriptor,
        new String[] { "Greeting", });
    // Reads the dependency's descriptor again, which makes sure AnyProto's class is initialized.
    com.google.protobuf.AnyProto.getDescriptor();
  }


}
