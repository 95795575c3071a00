/*
 * Defines the client and server wiring for a gRPC service with eight unary methods, all returning
 * CryptoResponse. Each method gets a static MethodDescriptor that joins SERVICE_NAME and a method
 * name and holds protobuf marshallers for its request and response types. On the server, a
 * subclass of CryptoApiServiceImplBase overrides the methods it serves. Its bindService pairs each
 * descriptor with a MethodHandlers keyed by an integer id, and that handler calls back into the
 * override. On the client, the three newXxxStub factories wrap a Channel as callback, blocking or
 * future stubs that all use the same descriptors. getServiceDescriptor builds one shared
 * descriptor on first use.
 */
package com.evlavel.pcsc.modules.publiccomm.proto;

/**
 * Has only static members and nested types, and the private constructor below stops anyone from
 * creating an instance.
 */
public final class CryptoApiServiceGrpc {

  private CryptoApiServiceGrpc() {}

  /**
   * Fully qualified service name that every full method name is built from. For example, encrypt
   * goes on the wire as "com.evlavel.pcsc.modules.publiccomm.proto.CryptoApiService/encrypt", so
   * client and server must use exactly this string.
   */
  public static final java.lang.String SERVICE_NAME = "com.evlavel.pcsc.modules.publiccomm.proto.CryptoApiService";

  // Static method descriptors that strictly reflect the proto.
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<EncryptRequest,
      CryptoResponse> METHOD_ENCRYPT =
      io.grpc.MethodDescriptor.<EncryptRequest, CryptoResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "encrypt"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              EncryptRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              CryptoResponse.getDefaultInstance()))
          .build();

  /**
   * Has the same shape as METHOD_ENCRYPT but uses DecryptRequest. Every method in this class
   * shares CryptoResponse as its response type, so callers tell results apart only by which method
   * they called.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<DecryptRequest,
      CryptoResponse> METHOD_DECRYPT =
      io.grpc.MethodDescriptor.<DecryptRequest, CryptoResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "decrypt"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              DecryptRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              CryptoResponse.getDefaultInstance()))
          .build();

  /**
   * Uses the same request type as METHOD_ENCRYPT. On the wire only the full method name
   * "encryptWithDerived" separates the two, and the server routes by that name and not by message
   * shape.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<EncryptRequest,
      CryptoResponse> METHOD_ENCRYPT_WITH_DERIVED =
      io.grpc.MethodDescriptor.<EncryptRequest, CryptoResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "encryptWithDerived"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              EncryptRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              CryptoResponse.getDefaultInstance()))
          .build();

  /**
   * Shares DecryptRequest with METHOD_DECRYPT, so only the method name "decryptWithDerived" tells
   * the two calls apart.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<DecryptRequest,
      CryptoResponse> METHOD_DECRYPT_WITH_DERIVED =
      io.grpc.MethodDescriptor.<DecryptRequest, CryptoResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "decryptWithDerived"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              DecryptRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              CryptoResponse.getDefaultInstance()))
          .build();

  /**
   * The marshallers come from the message's default instance. That instance supplies the parser
   * used to turn incoming bytes back into a CmacRequest or CryptoResponse.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<CmacRequest,
      CryptoResponse> METHOD_CMAC =
      io.grpc.MethodDescriptor.<CmacRequest, CryptoResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "cmac"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              CmacRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              CryptoResponse.getDefaultInstance()))
          .build();

  /**
   * The only descriptor whose request type is DeriveEncryptRawRequest, so the casts in
   * MethodHandlers.invoke must pair this id with that type.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<DeriveEncryptRawRequest,
      CryptoResponse> METHOD_ENCRYPT_WITH_DERIVED_RAW =
      io.grpc.MethodDescriptor.<DeriveEncryptRawRequest, CryptoResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "encryptWithDerivedRaw"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              DeriveEncryptRawRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              CryptoResponse.getDefaultInstance()))
          .build();

  /**
   * Takes DeriveRequest and, like every other method here, is declared UNARY: exactly one request
   * message and one response message per call.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<DeriveRequest,
      CryptoResponse> METHOD_EXTRACT_DERIVED =
      io.grpc.MethodDescriptor.<DeriveRequest, CryptoResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "extractDerived"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              DeriveRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              CryptoResponse.getDefaultInstance()))
          .build();

  /**
   * The last of the eight descriptors. Adding a ninth method means adding a descriptor, an
   * ImplBase method, entries in all three stubs, a METHODID constant, a switch case and entries in
   * both bindService and getServiceDescriptor.
   */
  @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/1901")
  public static final io.grpc.MethodDescriptor<KucCryptogramRequest,
      CryptoResponse> METHOD_UPDATE_KUC_CRYPTOGRAM =
      io.grpc.MethodDescriptor.<KucCryptogramRequest, CryptoResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "updateKucCryptogram"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              KucCryptogramRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
              CryptoResponse.getDefaultInstance()))
          .build();

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static CryptoApiServiceStub newStub(io.grpc.Channel channel) {
    // Each call returns a new stub over the given channel. The stub does not take over the
    // channel's lifecycle, so the caller still shuts the channel down.
    return new CryptoApiServiceStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static CryptoApiServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // The blocking stub ties up the calling thread until each call finishes.
    return new CryptoApiServiceBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static CryptoApiServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // The future stub returns right away with a ListenableFuture for each unary call.
    return new CryptoApiServiceFutureStub(channel);
  }

  /**
   * Server-side base class. A service implementation extends it and overrides the methods it
   * supports, then registers the instance with a server, which calls bindService.
   */
  public static abstract class CryptoApiServiceImplBase implements io.grpc.BindableService {

    public void encrypt(EncryptRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      // Without an override, the call ends with an UNIMPLEMENTED status sent through
      // responseObserver instead of throwing, so the client sees a normal gRPC error. The other
      // seven defaults below work the same way.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(METHOD_ENCRYPT, responseObserver);
    }

    public void decrypt(DecryptRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(METHOD_DECRYPT, responseObserver);
    }

    public void encryptWithDerived(EncryptRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(METHOD_ENCRYPT_WITH_DERIVED, responseObserver);
    }

    public void decryptWithDerived(DecryptRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(METHOD_DECRYPT_WITH_DERIVED, responseObserver);
    }

    public void cmac(CmacRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(METHOD_CMAC, responseObserver);
    }

    public void encryptWithDerivedRaw(DeriveEncryptRawRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(METHOD_ENCRYPT_WITH_DERIVED_RAW, responseObserver);
    }

    public void extractDerived(DeriveRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(METHOD_EXTRACT_DERIVED, responseObserver);
    }

    public void updateKucCryptogram(KucCryptogramRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(METHOD_UPDATE_KUC_CRYPTOGRAM, responseObserver);
    }

    /**
     * Final so that subclasses cannot change the routing. Each addMethod pairs a descriptor with a
     * handler holding the matching id. For example, METHOD_CMAC is paired with METHODID_CMAC (4),
     * which MethodHandlers.invoke sends to serviceImpl.cmac. If a pair is mismatched, the wrong
     * override runs or a cast fails.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // The definition is built against getServiceDescriptor(), so the methods added here have to
      // match that descriptor's method list. A method missing from either side makes build() fail.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            METHOD_ENCRYPT,
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                EncryptRequest,
                CryptoResponse>(
                  this, METHODID_ENCRYPT)))
          .addMethod(
            METHOD_DECRYPT,
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                DecryptRequest,
                CryptoResponse>(
                  this, METHODID_DECRYPT)))
          .addMethod(
            METHOD_ENCRYPT_WITH_DERIVED,
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                EncryptRequest,
                CryptoResponse>(
                  this, METHODID_ENCRYPT_WITH_DERIVED)))
          .addMethod(
            METHOD_DECRYPT_WITH_DERIVED,
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                DecryptRequest,
                CryptoResponse>(
                  this, METHODID_DECRYPT_WITH_DERIVED)))
          .addMethod(
            METHOD_CMAC,
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                CmacRequest,
                CryptoResponse>(
                  this, METHODID_CMAC)))
          .addMethod(
            METHOD_ENCRYPT_WITH_DERIVED_RAW,
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                DeriveEncryptRawRequest,
                CryptoResponse>(
                  this, METHODID_ENCRYPT_WITH_DERIVED_RAW)))
          .addMethod(
            METHOD_EXTRACT_DERIVED,
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                DeriveRequest,
                CryptoResponse>(
                  this, METHODID_EXTRACT_DERIVED)))
          .addMethod(
            METHOD_UPDATE_KUC_CRYPTOGRAM,
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                KucCryptogramRequest,
                CryptoResponse>(
                  this, METHODID_UPDATE_KUC_CRYPTOGRAM)))
          .build();
    }
  }

  /**
   * Callback-style client stub. AbstractStub's with... methods, such as deadline or interceptor
   * changes, return new stubs through build and leave this one unchanged, so one instance can be
   * shared.
   */
  public static final class CryptoApiServiceStub extends io.grpc.stub.AbstractStub<CryptoApiServiceStub> {
    private CryptoApiServiceStub(io.grpc.Channel channel) {
      super(channel);
    }

    private CryptoApiServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CryptoApiServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Called by AbstractStub whenever call options change, so that a stub derived from this one
      // keeps the CryptoApiServiceStub type.
      return new CryptoApiServiceStub(channel, callOptions);
    }

    public void encrypt(EncryptRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      // Returns at once. The outcome arrives later on responseObserver as onNext then onCompleted,
      // or as a single onError carrying the failure status.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_ENCRYPT, getCallOptions()), request, responseObserver);
    }

    /**
     * Each call creates a fresh ClientCall from the channel with this stub's current options, so
     * deadlines and metadata apply per call.
     */
    public void decrypt(DecryptRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_DECRYPT, getCallOptions()), request, responseObserver);
    }

    /**
     * Works the same way as encrypt but targets the encryptWithDerived method name.
     */
    public void encryptWithDerived(EncryptRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_ENCRYPT_WITH_DERIVED, getCallOptions()), request, responseObserver);
    }

    /**
     * Sends a DecryptRequest to "decryptWithDerived", with callbacks on responseObserver.
     */
    public void decryptWithDerived(DecryptRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_DECRYPT_WITH_DERIVED, getCallOptions()), request, responseObserver);
    }

    /**
     * Starts a unary cmac call. Nothing is returned here, and every result goes through
     * responseObserver.
     */
    public void cmac(CmacRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_CMAC, getCallOptions()), request, responseObserver);
    }

    /**
     * Starts encryptWithDerivedRaw with a DeriveEncryptRawRequest.
     */
    public void encryptWithDerivedRaw(DeriveEncryptRawRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_ENCRYPT_WITH_DERIVED_RAW, getCallOptions()), request, responseObserver);
    }

    /**
     * Starts extractDerived with a DeriveRequest.
     */
    public void extractDerived(DeriveRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_EXTRACT_DERIVED, getCallOptions()), request, responseObserver);
    }

    /**
     * Starts updateKucCryptogram with a KucCryptogramRequest.
     */
    public void updateKucCryptogram(KucCryptogramRequest request,
        io.grpc.stub.StreamObserver<CryptoResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_UPDATE_KUC_CRYPTOGRAM, getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking client stub. Each method returns the single CryptoResponse or throws.
   */
  public static final class CryptoApiServiceBlockingStub extends io.grpc.stub.AbstractStub<CryptoApiServiceBlockingStub> {
    private CryptoApiServiceBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private CryptoApiServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CryptoApiServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Keeps the blocking type when AbstractStub derives a stub with new call options.
      return new CryptoApiServiceBlockingStub(channel, callOptions);
    }

    public CryptoResponse encrypt(EncryptRequest request) {
      // Waits for the call to finish and returns the response. A non-OK status is thrown as a
      // StatusRuntimeException, so callers catch that instead of checking the returned value.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_ENCRYPT, getCallOptions(), request);
    }

    /**
     * Blocks until the decrypt response arrives or the call fails.
     */
    public CryptoResponse decrypt(DecryptRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_DECRYPT, getCallOptions(), request);
    }

    /**
     * Blocks on "encryptWithDerived". The call has no deadline unless one was set on this stub.
     */
    public CryptoResponse encryptWithDerived(EncryptRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_ENCRYPT_WITH_DERIVED, getCallOptions(), request);
    }

    /**
     * Blocks on "decryptWithDerived".
     */
    public CryptoResponse decryptWithDerived(DecryptRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_DECRYPT_WITH_DERIVED, getCallOptions(), request);
    }

    /**
     * Blocks on "cmac".
     */
    public CryptoResponse cmac(CmacRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_CMAC, getCallOptions(), request);
    }

    /**
     * Blocks on "encryptWithDerivedRaw".
     */
    public CryptoResponse encryptWithDerivedRaw(DeriveEncryptRawRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_ENCRYPT_WITH_DERIVED_RAW, getCallOptions(), request);
    }

    /**
     * Blocks on "extractDerived".
     */
    public CryptoResponse extractDerived(DeriveRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_EXTRACT_DERIVED, getCallOptions(), request);
    }

    /**
     * Blocks on "updateKucCryptogram".
     */
    public CryptoResponse updateKucCryptogram(KucCryptogramRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_UPDATE_KUC_CRYPTOGRAM, getCallOptions(), request);
    }
  }

  /**
   * Future-based client stub that supports only unary calls, which is all this service has.
   */
  public static final class CryptoApiServiceFutureStub extends io.grpc.stub.AbstractStub<CryptoApiServiceFutureStub> {
    private CryptoApiServiceFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private CryptoApiServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected CryptoApiServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Keeps the future stub type when call options change.
      return new CryptoApiServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<CryptoResponse> encrypt(
        EncryptRequest request) {
      // Starts the call and returns a future that completes with the response, or fails with the
      // call's status. Cancelling the future cancels the RPC.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_ENCRYPT, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CryptoResponse> decrypt(
        DecryptRequest request) {
      // Returns a future for the decrypt response.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_DECRYPT, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CryptoResponse> encryptWithDerived(
        EncryptRequest request) {
      // Returns a future for "encryptWithDerived".
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_ENCRYPT_WITH_DERIVED, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CryptoResponse> decryptWithDerived(
        DecryptRequest request) {
      // Returns a future for "decryptWithDerived".
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_DECRYPT_WITH_DERIVED, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CryptoResponse> cmac(
        CmacRequest request) {
      // Returns a future for "cmac".
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_CMAC, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CryptoResponse> encryptWithDerivedRaw(
        DeriveEncryptRawRequest request) {
      // Returns a future for "encryptWithDerivedRaw".
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_ENCRYPT_WITH_DERIVED_RAW, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CryptoResponse> extractDerived(
        DeriveRequest request) {
      // Returns a future for "extractDerived".
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_EXTRACT_DERIVED, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CryptoResponse> updateKucCryptogram(
        KucCryptogramRequest request) {
      // Returns a future for "updateKucCryptogram".
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_UPDATE_KUC_CRYPTOGRAM, getCallOptions()), request);
    }
  }

  /**
   * Switch keys linking bindService to MethodHandlers.invoke. Each value must be unique and must
   * match its case label there. The numbers only select cases and never go over the wire.
   */
  private static final int METHODID_ENCRYPT = 0;
  private static final int METHODID_DECRYPT = 1;
  private static final int METHODID_ENCRYPT_WITH_DERIVED = 2;
  private static final int METHODID_DECRYPT_WITH_DERIVED = 3;
  private static final int METHODID_CMAC = 4;
  private static final int METHODID_ENCRYPT_WITH_DERIVED_RAW = 5;
  private static final int METHODID_EXTRACT_DERIVED = 6;
  private static final int METHODID_UPDATE_KUC_CRYPTOGRAM = 7;

  /**
   * Implements all four server handler interfaces so that one class can be handed to any
   * ServerCalls factory, but only the unary invoke has real cases.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The implementation that receives every dispatched call. It is shared by all eight handlers
     * created in bindService.
     */
    private final CryptoApiServiceImplBase serviceImpl;
    /**
     * Fixed when the handler is built and picks the case in invoke for every request this handler
     * gets.
     */
    private final int methodId;

    MethodHandlers(CryptoApiServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts work because bindService pairs each id with the descriptor whose
      // marshaller produces that exact request type. For example, id 5 always gets a
      // DeriveEncryptRawRequest.
      switch (methodId) {
        case METHODID_ENCRYPT:
          serviceImpl.encrypt((EncryptRequest) request,
              (io.grpc.stub.StreamObserver<CryptoResponse>) responseObserver);
          break;
        case METHODID_DECRYPT:
          serviceImpl.decrypt((DecryptRequest) request,
              (io.grpc.stub.StreamObserver<CryptoResponse>) responseObserver);
          break;
        case METHODID_ENCRYPT_WITH_DERIVED:
          serviceImpl.encryptWithDerived((EncryptRequest) request,
              (io.grpc.stub.StreamObserver<CryptoResponse>) responseObserver);
          break;
        case METHODID_DECRYPT_WITH_DERIVED:
          serviceImpl.decryptWithDerived((DecryptRequest) request,
              (io.grpc.stub.StreamObserver<CryptoResponse>) responseObserver);
          break;
        case METHODID_CMAC:
          serviceImpl.cmac((CmacRequest) request,
              (io.grpc.stub.StreamObserver<CryptoResponse>) responseObserver);
          break;
        case METHODID_ENCRYPT_WITH_DERIVED_RAW:
          serviceImpl.encryptWithDerivedRaw((DeriveEncryptRawRequest) request,
              (io.grpc.stub.StreamObserver<CryptoResponse>) responseObserver);
          break;
        case METHODID_EXTRACT_DERIVED:
          serviceImpl.extractDerived((DeriveRequest) request,
              (io.grpc.stub.StreamObserver<CryptoResponse>) responseObserver);
          break;
        case METHODID_UPDATE_KUC_CRYPTOGRAM:
          serviceImpl.updateKucCryptogram((KucCryptogramRequest) request,
              (io.grpc.stub.StreamObserver<CryptoResponse>) responseObserver);
          break;
        default:
          // An id with no case means a constant was added without a matching case, so the handler
          // fails hard instead of dropping the call.
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // No method here is client-streaming or bidirectional, so this switch has no cases. It is
      // reached only if a streaming descriptor is ever bound to this handler.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Gives the service descriptor its protobuf file schema through
   * CryptoApiServiceOuterClass.getDescriptor(), so tools that read service schemas can find the
   * message definitions.
   */
  private static final class CryptoApiServiceDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier {
    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return CryptoApiServiceOuterClass.getDescriptor();
    }
  }

  /**
   * Volatile so that the descriptor, once built, is seen fully formed by every thread reading it
   * outside the lock.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the descriptor lazily with double-checked locking, so it is built once and later calls
   * skip the lock.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reads the volatile field once into a local, so the fast path costs a single volatile read.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (CryptoApiServiceGrpc.class) {
        // Reads the field again under the lock, because another thread may have built it while
        // this one waited, and a second build would give a different instance.
        result = serviceDescriptor;
        if (result == null) {
          // Lists all eight methods. This list must match the addMethod calls in bindService,
          // which builds against this same descriptor.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new CryptoApiServiceDescriptorSupplier())
              .addMethod(METHOD_ENCRYPT)
              .addMethod(METHOD_DECRYPT)
              .addMethod(METHOD_ENCRYPT_WITH_DERIVED)
              .addMethod(METHOD_DECRYPT_WITH_DERIVED)
              .addMethod(METHOD_CMAC)
              .addMethod(METHOD_ENCRYPT_WITH_DERIVED_RAW)
              .addMethod(METHOD_EXTRACT_DERIVED)
              .addMethod(METHOD_UPDATE_KUC_CRYPTOGRAM)
              .build();
        }
      }
    }
    // Every caller gets the same instance after the first build.
    return result;
  }
}
