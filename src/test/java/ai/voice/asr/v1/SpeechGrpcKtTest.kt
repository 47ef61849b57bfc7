/*
 * Tests the generated coroutine stub and base class against an in-process server. Each test calls
 * serve, which starts a server and a channel under a fresh name and keeps both in fields so that
 * shutDown can close them after the test. LengthSpeech is an inner class that writes into this
 * instance's feedbackTexts, so a test can check what the server received. Other tests use the base
 * class with nothing overridden, or check only the static descriptors.
 */
package ai.voice.asr.v1

import ai.voice.asr.v1.SpeechGrpcKt.SpeechCoroutineImplBase
import ai.voice.asr.v1.SpeechGrpcKt.SpeechCoroutineStub
import ai.voice.asr.v1.SpeechOuterClass.FeadbackRequest
import ai.voice.asr.v1.SpeechOuterClass.FeadbackResponse
import ai.voice.asr.v1.SpeechOuterClass.RecognizeRequest
import ai.voice.asr.v1.SpeechOuterClass.RecognizeResponse
import ai.voice.asr.v1.SpeechOuterClass.StreamingRecognizeRequest
import ai.voice.asr.v1.SpeechOuterClass.StreamingRecognizeResponse
import com.google.protobuf.ByteString
import io.grpc.ManagedChannel
import io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING
import io.grpc.Server
import io.grpc.Status
import io.grpc.StatusException
import io.grpc.inprocess.InProcessChannelBuilder
import io.grpc.inprocess.InProcessServerBuilder
import java.util.concurrent.TimeUnit
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

class SpeechGrpcKtTest {
  private val feedbackTexts = mutableListOf<String>()
  private var server: Server? = null
  private var channel: ManagedChannel? = null

  /** Recognize answers with the audio's length, streaming echoes each chunk as text, feedback texts are recorded. */
  private inner class LengthSpeech : SpeechCoroutineImplBase() {
    /**
     * The reply is the byte count in decimal, so 7 zero bytes give "7".
     */
    override suspend fun recognize(request: RecognizeRequest): RecognizeResponse =
        RecognizeResponse.newBuilder().setText("${request.audio.size()}").build()

    override suspend fun feedback(request: FeadbackRequest): FeadbackResponse {
      feedbackTexts += request.text
      return FeadbackResponse.getDefaultInstance()
    }

    /**
     * The reply decodes the chunk back from UTF-8, so a test that sends text gets the same text
     * back.
     */
    override fun streamingRecognize(requests: Flow<StreamingRecognizeRequest>):
        Flow<StreamingRecognizeResponse> =
        requests.map { StreamingRecognizeResponse.newBuilder().setText(it.audio.toStringUtf8()).build() }
  }

  private fun serve(service: SpeechCoroutineImplBase): SpeechCoroutineStub {
    // Each test gets a unique name, so its channel cannot reach a server started by another test.
    val name = InProcessServerBuilder.generateName()
    // directExecutor runs the calls without a separate executor.
    server = InProcessServerBuilder.forName(name).directExecutor().addService(service).build().start()
    channel = InProcessChannelBuilder.forName(name).directExecutor().build()
    return SpeechCoroutineStub(channel!!)
  }

  @AfterTest
  fun shutDown() {
    // shutdownNow cancels calls still in flight, and the null-safe calls cover tests such as
    // descriptorsMatchTheService that never call serve.
    channel?.shutdownNow()
    server?.shutdownNow()
  }

  @Test
  fun recognizeAnswersFromTheAudioThroughACopiedStub() = runBlocking {
    // withDeadlineAfter returns a new stub with a deadline, and the test shows that this copy
    // still reaches the service.
    val stub = serve(LengthSpeech()).withDeadlineAfter(5, TimeUnit.SECONDS)
    val audio = ByteString.copyFrom(ByteArray(7))
    assertEquals("7", stub.recognize(RecognizeRequest.newBuilder().setAudio(audio).build()).text)
  }

  @Test
  fun feedbackReachesTheServer() = runBlocking {
    val stub = serve(LengthSpeech())
    assertEquals(FeadbackResponse.getDefaultInstance(), stub.feedback(FeadbackRequest.newBuilder().setText("wrong word").build()))
    assertEquals(listOf("wrong word"), feedbackTexts)
  }

  @Test
  fun streamingRecognizeAnswersEachRequestInOrder() = runBlocking {
    val stub = serve(LengthSpeech())
    val requests = listOf("one", "two", "three").map {
      StreamingRecognizeRequest.newBuilder().setAudio(ByteString.copyFromUtf8(it)).build()
    }
    val answers = stub.streamingRecognize(requests.asFlow()).toList()
    assertEquals(listOf("one", "two", "three"), answers.map { it.text })
  }

  @Test
  fun callsNotOverriddenFailUnimplemented() = runBlocking {
    // The anonymous subclass overrides nothing, so every method falls back to the base default.
    val stub = serve(object : SpeechCoroutineImplBase() {})
    val calls = listOf<suspend () -> Unit>(
        { stub.recognize(RecognizeRequest.getDefaultInstance()) },
        { stub.feedback(FeadbackRequest.getDefaultInstance()) },
        { stub.streamingRecognize(flowOf(StreamingRecognizeRequest.getDefaultInstance())).toList() },
    )
    for (call in calls) {
      // assertFailsWith returns the thrown exception, so its status code can be checked for each
      // of the three calls.
      assertEquals(Status.Code.UNIMPLEMENTED, assertFailsWith<StatusException> { call() }.status.code)
    }
  }

  @Test
  fun descriptorsMatchTheService() {
    assertEquals(SpeechGrpcKt.SERVICE_NAME, SpeechGrpcKt.serviceDescriptor.name)
    // streamingRecognize takes and returns a Flow, so its descriptor must have the bidirectional
    // streaming type.
    assertEquals(BIDI_STREAMING, SpeechGrpcKt.streamingRecognizeMethod.type)
  }
}
