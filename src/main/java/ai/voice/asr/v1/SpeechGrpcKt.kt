package ai.voice.asr.v1

import ai.voice.asr.v1.SpeechGrpc.getServiceDescriptor
import ai.voice.asr.v1.SpeechOuterClass.FeadbackRequest
import ai.voice.asr.v1.SpeechOuterClass.FeadbackResponse
import ai.voice.asr.v1.SpeechOuterClass.RecognizeRequest
import ai.voice.asr.v1.SpeechOuterClass.RecognizeResponse
import ai.voice.asr.v1.SpeechOuterClass.StreamingRecognizeRequest
import ai.voice.asr.v1.SpeechOuterClass.StreamingRecognizeResponse
import io.grpc.CallOptions
import io.grpc.CallOptions.DEFAULT
import io.grpc.Channel
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.ServerServiceDefinition
import io.grpc.ServerServiceDefinition.builder
import io.grpc.ServiceDescriptor
import io.grpc.Status
import io.grpc.Status.UNIMPLEMENTED
import io.grpc.StatusException
import io.grpc.kotlin.AbstractCoroutineServerImpl
import io.grpc.kotlin.AbstractCoroutineStub
import io.grpc.kotlin.ClientCalls.bidiStreamingRpc
import io.grpc.kotlin.ClientCalls.unaryRpc
import io.grpc.kotlin.ServerCalls.bidiStreamingServerMethodDefinition
import io.grpc.kotlin.ServerCalls.unaryServerMethodDefinition
import io.grpc.kotlin.StubFor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow

/**
 * Holder for Kotlin coroutine-based client and server APIs for ai.voice.asr.v1.Speech.
 */
public object SpeechGrpcKt {
  /**
   * A const val is inlined into callers at compile time. If the proto service name changes,
   * dependent modules must be recompiled too.
   */
  public const val SERVICE_NAME: String = "ai.voice.asr.v1.Speech"

  @JvmStatic
  public val serviceDescriptor: ServiceDescriptor
    get() = SpeechGrpc.getServiceDescriptor()

  /**
   * The property holds nothing itself. Every read delegates to SpeechGrpc, so the Kotlin and Java
   * APIs share one source for the method definition.
   */
  public val recognizeMethod: MethodDescriptor<SpeechOuterClass.RecognizeRequest,
      SpeechOuterClass.RecognizeResponse>
    @JvmStatic
    get() = SpeechGrpc.getRecognizeMethod()

  public val feedbackMethod: MethodDescriptor<SpeechOuterClass.FeadbackRequest,
      SpeechOuterClass.FeadbackResponse>
    /**
     * Static getter for Java callers, the same as for recognizeMethod.
     */
    @JvmStatic
    get() = SpeechGrpc.getFeedbackMethod()

  public val streamingRecognizeMethod:
      MethodDescriptor<SpeechOuterClass.StreamingRecognizeRequest,
      SpeechOuterClass.StreamingRecognizeResponse>
    /**
     * Static getter for Java callers. The descriptor's method type has to stay bidirectional
     * streaming to match bidiStreamingRpc and bidiStreamingServerMethodDefinition below.
     */
    @JvmStatic
    get() = SpeechGrpc.getStreamingRecognizeMethod()

  /**
   * A stub for issuing RPCs to a(n) ai.voice.asr.v1.Speech service as suspending coroutines.
   */
  @StubFor(SpeechGrpc::class)
  public class SpeechCoroutineStub @JvmOverloads constructor(
    channel: Channel,
    callOptions: CallOptions = DEFAULT,
  ) : AbstractCoroutineStub<SpeechCoroutineStub>(channel, callOptions) {
    // Methods inherited from AbstractCoroutineStub use this factory to make a copy with changed
    // call options. It must return this same stub type over the given channel and options, or
    // those copies lose their type.
    override fun build(channel: Channel, callOptions: CallOptions): SpeechCoroutineStub =
        SpeechCoroutineStub(channel, callOptions)

    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled, the RPC is also cancelled
     * with the corresponding exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @return The single response from the server.
     */
    public suspend fun recognize(request: RecognizeRequest): RecognizeResponse =
      unaryRpc(
        channel,
        SpeechGrpc.getRecognizeMethod(),
        request,
        callOptions,
        Metadata()
      )

    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled, the RPC is also cancelled
     * with the corresponding exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @return The single response from the server.
     */
    public suspend fun feedback(request: FeadbackRequest): FeadbackResponse =
      unaryRpc(
        channel,
        SpeechGrpc.getFeedbackMethod(),
        request,
        callOptions,
        Metadata()
      )

    /**
     * Returns a [Flow] that, when collected, executes this RPC and emits responses from the
     * server as they arrive.  That flow finishes normally if the server closes its response with
     * [`Status.OK`][io.grpc.Status], and fails by throwing a [StatusException] otherwise.  If
     * collecting the flow downstream fails exceptionally (including via cancellation), the RPC
     * is cancelled with that exception as a cause.
     *
     *
     * The [Flow] of requests is collected once each time the [Flow] of responses is
     * collected. If collection of the [Flow] of responses completes normally or
     * exceptionally before collection of `requests` completes, the collection of
     * `requests` is cancelled.  If the collection of `requests` completes
     * exceptionally for any other reason, then the collection of the [Flow] of responses
     * completes exceptionally for the same reason and the RPC is cancelled with that reason.
     *
     *
     * This method is the flow-based variant of [io.grpc.stub.ClientCalls.bidiStreamingCall].
     *
     * @param requests A [Flow] of request messages.
     *
     * @return A flow that, when collected, emits the responses from the server.
     */
    public  fun streamingRecognize(requests: Flow<StreamingRecognizeRequest>):
        Flow<StreamingRecognizeResponse> =
      bidiStreamingRpc(
        channel,
        SpeechGrpc.getStreamingRecognizeMethod(),
        requests,
        callOptions,
        Metadata()
      )
  }

  /**
   * Skeletal implementation of the ai.voice.asr.v1.Speech service based on Kotlin coroutines.
   */
  public abstract class SpeechCoroutineImplBase(
    coroutineContext: CoroutineContext = EmptyCoroutineContext,
  ) : AbstractCoroutineServerImpl(coroutineContext) {
    /**
     * Returns the response to an RPC for ai.voice.asr.v1.Speech.Recognize.
     *
     * If this method fails with a [StatusException], the RPC will fail with the corresponding
     * [Status].  If this method fails with a [java.util.concurrent.CancellationException], the RPC
     * will fail
     * with status `Status.CANCELLED`.  If this method fails for any other reason, the RPC will
     * fail with `Status.UNKNOWN` with the exception as a cause.
     *
     * @param request The request from the client.
     */
    public open suspend fun recognize(request: RecognizeRequest): RecognizeResponse =
        throw StatusException(UNIMPLEMENTED.withDescription("Method ai.voice.asr.v1.Speech.Recognize is unimplemented"))

    /**
     * Returns the response to an RPC for ai.voice.asr.v1.Speech.Feedback.
     *
     * If this method fails with a [StatusException], the RPC will fail with the corresponding
     * [Status].  If this method fails with a [java.util.concurrent.CancellationException], the RPC
     * will fail
     * with status `Status.CANCELLED`.  If this method fails for any other reason, the RPC will
     * fail with `Status.UNKNOWN` with the exception as a cause.
     *
     * @param request The request from the client.
     */
    public open suspend fun feedback(request: FeadbackRequest): FeadbackResponse =
        throw StatusException(UNIMPLEMENTED.withDescription("Method ai.voice.asr.v1.Speech.Feedback is unimplemented"))

    /**
     * Returns a [Flow] of responses to an RPC for ai.voice.asr.v1.Speech.StreamingRecognize.
     *
     *
     * If creating or collecting the returned flow fails with a [StatusException], the RPC
     * will fail with the corresponding [Status].  If it fails with a
     * [java.util.concurrent.CancellationException], the RPC will fail with status
     * `Status.CANCELLED`.  If creating
     * or collecting the returned flow fails for any other reason, the RPC will fail with
     * `Status.UNKNOWN` with the exception as a cause.
     *
     * If not overridden, this method throws when the flow is created, before any request is
     * collected. Per the contract above, the RPC then fails with UNIMPLEMENTED without
     * reading the client stream.
     *
     * @param requests A [Flow] of request messages from the client.  The collection of the
     * [Flow] tracks the incoming RPC stream, and any attempts to collect it more than once
     * will fail with an [IllegalStateException].
     */
    public open  fun streamingRecognize(requests: Flow<StreamingRecognizeRequest>):
        Flow<StreamingRecognizeResponse> = throw
        StatusException(UNIMPLEMENTED.withDescription("Method ai.voice.asr.v1.Speech.StreamingRecognize is unimplemented"))

    /**
     * Every method in the service descriptor has to be added here, or build() throws. Methods a
     * subclass does not override are still bound and answer UNIMPLEMENTED. The function is final
     * so a subclass cannot drop or swap a binding. Each handler runs with this.context, the
     * context passed to the constructor.
     */
    final override fun bindService(): ServerServiceDefinition =
        builder(getServiceDescriptor())
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = SpeechGrpc.getRecognizeMethod(),
      implementation = ::recognize
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = SpeechGrpc.getFeedbackMethod(),
      implementation = ::feedback
    ))
      .addMethod(bidiStreamingServerMethodDefinition(
      context = this.context,
      descriptor = SpeechGrpc.getStreamingRecognizeMethod(),
      implementation = ::streamingRecognize
    )).build()
  }
}
