/*
 * Runs a speech gRPC server and a client for it in one process. main starts ByteCountingSpeech on
 * a free port and opens a plaintext channel to it. It sends each named file as its own recognize
 * call, then sends all the files as one stream, then makes one feedback call. The finally block
 * closes the channel and the server even if reading a file or a call throws.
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
import io.grpc.Grpc
import io.grpc.InsecureChannelCredentials
import io.grpc.InsecureServerCredentials
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * Stand-in for the caller's recognizer: no speech model here, so each answer only tells how many
 * audio bytes arrived, and feedback is acknowledged with an empty response.
 */
class ByteCountingSpeech : SpeechCoroutineImplBase() {
  override suspend fun recognize(request: RecognizeRequest): RecognizeResponse =
      RecognizeResponse.newBuilder().setText("${request.audio.size()} bytes").build()

  override suspend fun feedback(request: FeadbackRequest): FeadbackResponse {
    println("server got feedback: ${request.text}")
    return FeadbackResponse.getDefaultInstance()
  }

  override fun streamingRecognize(requests: Flow<StreamingRecognizeRequest>):
      Flow<StreamingRecognizeResponse> =
      requests.map { StreamingRecognizeResponse.newBuilder().setText("${it.audio.size()} bytes").build() }
}

/** Serves [ByteCountingSpeech] on a free localhost port and calls it for the audio files named. */
fun main(args: Array<String>) = runBlocking {
  // Port 0 lets the operating system choose the port, and server.port read after start() gives the
  // port that was actually bound.
  val server = Grpc.newServerBuilderForPort(0, InsecureServerCredentials.create())
      .addService(ByteCountingSpeech())
      .build()
      .start()
  val channel = Grpc.newChannelBuilderForAddress("localhost", server.port, InsecureChannelCredentials.create())
      .build()
  try {
    val stub = SpeechCoroutineStub(channel)
    // Every file is read into memory before the first call, so a missing file throws before any
    // request is sent; the same list is reused for the stream.
    val audio = args.map { ByteString.copyFrom(File(it).readBytes()) }
    // zip pairs each name with its bytes, so a 1024-byte file a.wav prints "recognize a.wav: 1024
    // bytes".
    args.zip(audio).forEach { (name, bytes) ->
      println("recognize $name: ${stub.recognize(RecognizeRequest.newBuilder().setAudio(bytes).build()).text}")
    }
    // One request goes out per file and the server maps each request to one reply, so the streamed
    // lines come back in file order.
    stub.streamingRecognize(audio.asFlow().map { StreamingRecognizeRequest.newBuilder().setAudio(it).build() })
        .collect { println("streaming: ${it.text}") }
    stub.feedback(FeadbackRequest.newBuilder().setText("thanks").build())
    println("feedback: answered")
  } finally {
    // The channel closes before the server, each waiting up to 5 seconds, and the results of
    // awaitTermination are ignored.
    channel.shutdown().awaitTermination(5, TimeUnit.SECONDS)
    server.shutdown().awaitTermination(5, TimeUnit.SECONDS)
  }
}
