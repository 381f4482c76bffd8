package com.alvanex.app

import com.facebook.react.bridge.Arguments
import com.gardalor.WebRTCModule.videoEffects.ProcessorProvider
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okio.ByteString.Companion.decodeBase64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveRoomTest {
  private fun configure(app: TestApp, modelPath: String, vararg effects: Map<String, Any?>?) =
    call {
      app.module<LiveRoomEffectsModule>("GPCLiveRoomEffects")
        .configure(jsMap("modelPath" to modelPath, "effects" to effects.toList()), it)
    }.map()

  /** The socket's events as JavaScript reads them, without their emission time. */
  private fun socketEvents(app: TestApp, socketId: String, count: Int): List<Map<String, Any?>> {
    val deadline = System.currentTimeMillis() + 10_000
    fun mine() = app.events("GPCLiveWebSocketEvent").filter { it["socketId"] == socketId }
      .map { it - "socketId" - "nativeEmittedAtMs" - "nativeReceivedAtMs" }
    while (mine().size < count && System.currentTimeMillis() < deadline) Thread.sleep(5)
    return mine()
  }

  private fun failure(message: String) = listOf(
    mapOf("type" to "error", "message" to message),
    mapOf("type" to "close", "code" to 1006.0, "reason" to "", "wasClean" to false),
  )

  private val live = "wss://node-7.live.relay-host.example:17880/room/42"

  @Test
  fun effectsConfiguredWithAModelAreRegisteredWithFaceTracking() {
    val app = TestApp()
    val model = File(app.activity.cacheDir, "face_landmarker.task").apply { writeBytes(ByteArray(16) { 7 }) }
    val glow = mapOf("name" to "gpc_remote_glow", "renderer" to "beauty", "intensity" to 0.5)
    assertEquals(
      mapOf("mediaPipeReady" to true, "registeredEffects" to 1.0, "renderer" to "opengl-es"),
      configure(app, "file://${model.absolutePath}", glow),
    )
    assertNotNull(ProcessorProvider.getProcessor("gpc_remote_glow"))
    assertNotNull(ProcessorProvider.getProcessor("gpc_beauty_natural"))
    app.close()
  }

  @Test
  fun onlyAllowedNamesWithKnownRenderersAreKept() {
    val app = TestApp()
    val kept = listOf("gpc_remote_sparkle" to "sticker", "gpc_remote_film-2" to " LUT ", "gpc_remote_" + "a".repeat(48) to "beauty")
    val dropped = listOf(
      "gpc_remote_" + "b".repeat(49) to "beauty", "gpc_remote_Glow" to "beauty", "gpc_remote__x" to "beauty",
      "gpc_remote_" to "beauty", "remote_soft" to "beauty", "gpc_remote_blur" to "blur",
    )
    val effects = (kept + dropped).map { (name, renderer) -> mapOf("name" to name, "renderer" to renderer) }
    assertEquals(3.0, configure(app, "", *effects.toTypedArray(), null)["registeredEffects"])
    kept.forEach { assertNotNull(it.first, ProcessorProvider.getProcessor(it.first)) }
    dropped.forEach { assertNull(it.first, ProcessorProvider.getProcessor(it.first)) }
    app.close()
  }

  @Test
  fun faceTrackingStaysOffWithoutANonEmptyModelFile() {
    val app = TestApp()
    val empty = File(app.activity.cacheDir, "empty.task").apply { writeBytes(ByteArray(0)) }
    for (path in listOf("", "   ", File(app.activity.cacheDir, "missing.task").path, empty.path)) {
      assertEquals(path, false, configure(app, path)["mediaPipeReady"])
    }
    app.close()
  }

  /** Through a live node in the tests' network namespace (LiveNode), for 5 seconds: the keepalive. */
  @Test
  fun aSocketOpensSendsReceivesKeepsAliveAndClosesCleanlyWithItsNode() {
    LiveNode.start().use { node ->
      val app = TestApp()
      val socket = app.module<LiveRoomWebSocketModule>("GPCLiveWebSocket")
      socket.connect("live-1", live, Arguments.makeNativeArray(listOf("gpc.v1", "gpc.v0")))
      assertEquals(listOf(mapOf("type" to "open", "protocol" to "gpc.v1")), socketEvents(app, "live-1", 1))
      socket.sendText("live-1", "hello")
      socket.sendBinary("live-1", "EgJoaQ==")
      assertTrue(node.send("welcome"))
      assertEquals("hello", node.next())
      assertEquals("EgJoaQ==".decodeBase64(), node.next())
      assertEquals(LiveRoomSignalKeepalive.frame(), node.next())
      socket.close("live-1", 1000.0, "bye")
      assertEquals(1000 to "bye", node.next())
      assertEquals(
        listOf(
          mapOf("type" to "open", "protocol" to "gpc.v1"),
          mapOf("type" to "sent", "kind" to 2.0, "bytes" to 4.0, "accepted" to true),
          mapOf("type" to "message", "data" to "welcome", "binary" to false),
          mapOf("type" to "close", "code" to 1000.0, "reason" to "bye", "wasClean" to true),
        ),
        socketEvents(app, "live-1", 4),
      )
      app.close()
    }
  }

  @Test
  fun aSecondConnectWithTheSameIdClosesTheFirstConnectionAtItsNode() {
    LiveNode.start().use { node ->
      val app = TestApp()
      val socket = app.module<LiveRoomWebSocketModule>("GPCLiveWebSocket")
      val open = mapOf("type" to "open", "protocol" to "")
      socket.connect("room-8", live, Arguments.createArray())
      assertEquals(listOf(open), socketEvents(app, "room-8", 1))
      socket.connect("room-8", live, Arguments.createArray())
      assertEquals(1001 to "replaced", node.next())
      val replaced = mapOf("type" to "close", "code" to 1001.0, "reason" to "replaced", "wasClean" to true)
      assertEquals(listOf(open, replaced, open), socketEvents(app, "room-8", 3))
      app.close()
    }
  }

  @Test
  fun aNodeThatResolvesOnlyToASiteLocalAddressIsNotConnected() {
    val app = TestApp()
    app.module<LiveRoomWebSocketModule>("GPCLiveWebSocket")
      .connect("live-1", "wss://lan-7.live.relay-host.example:17880/room/42", Arguments.createArray())
    assertEquals(failure("Unable to resolve live node"), socketEvents(app, "live-1", 2))
    app.close()
  }

  @Test
  fun endpointsOutsideTheLiveNodesAreRefused() {
    val app = TestApp()
    val socket = app.module<LiveRoomWebSocketModule>("GPCLiveWebSocket")
    val refused = listOf(
      "ws://node-7.live.relay-host.example:17880/room/42",
      "wss://node-7.live.relay-host.example:443/room/42",
      "wss://node-7.live.relay-host.example/room/42",
      "wss://node-7.relay-host.example:17880/room/42",
      "wss://node-7.live.relay-host.example.other.test:17880/room/42",
      "wss://guest:secret@node-7.live.relay-host.example:17880/room/42",
    )
    refused.forEachIndexed { index, url -> socket.connect("bad-$index", url, Arguments.createArray()) }
    socket.connect(" ", live, Arguments.createArray())
    refused.indices.forEach { assertEquals(failure("Invalid live WebSocket endpoint"), socketEvents(app, "bad-$it", 2)) }
    assertEquals(refused.size * 2, app.events.size)
    app.close()
  }

  /**
   * A socket closes without a connection only while its lookup has not run yet. The module's
   * connection pool is swapped for one held at a gate so that the close comes first every time.
   */
  @Test
  fun closingBeforeTheSocketOpensEndsItCleanlyWithANormalizedCodeAndReason() {
    val app = TestApp()
    val socket = app.module<LiveRoomWebSocketModule>("GPCLiveWebSocket")
    val gate = CountDownLatch(1)
    val held = Executors.newSingleThreadExecutor().apply { execute { gate.await() } }
    LiveRoomWebSocketModule::class.java.getDeclaredField("connectionExecutor")
      .apply { isAccessible = true }.set(socket, held as ExecutorService)

    socket.connect("live-1", live, Arguments.createArray())
    socket.connect("live-2", live, Arguments.createArray())
    socket.close("live-1", 5000.0, "a" + "é".repeat(70))
    socket.close("live-2", 4001.0, "done")
    socket.close("live-2", 1000.0, "again")
    gate.countDown()
    held.shutdown()
    assertTrue(held.awaitTermination(10, TimeUnit.SECONDS))
    assertEquals(
      listOf(mapOf("type" to "close", "code" to 1000.0, "reason" to "a" + "é".repeat(61), "wasClean" to true)),
      socketEvents(app, "live-1", 1),
    )
    assertEquals(
      listOf(mapOf("type" to "close", "code" to 4001.0, "reason" to "done", "wasClean" to true)),
      socketEvents(app, "live-2", 1),
    )
    app.close()
  }
}
