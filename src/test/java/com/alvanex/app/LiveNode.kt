/*
 * Test helper: the live node's part (see README, "Start"). A TLS WebSocket server on port 17880 of
 * node-7.live.relay-host.example, whose address is this machine's own only inside the tests'
 * network namespace (scripts/bin/java-netns). Its certificate, for *.live.relay-host.example, is signed
 * by an authority made for the run, which the JVM trusts through javax.net.ssl.trustStore as a
 * phone trusts the real node's.
 */
package com.alvanex.app

import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.ByteString

class LiveNode private constructor(private val echo: Boolean) : WebSocketListener(), Closeable {
  /** What the node received, in order: text as a String, binary as a ByteString, a close as code to reason. */
  val received = LinkedBlockingQueue<Any>()
  private val server = MockWebServer()
  private val opened = CountDownLatch(1)
  @Volatile private var socket: WebSocket? = null

  /** The next thing received, waiting up to 10 seconds. */
  fun next(): Any? = received.poll(10, TimeUnit.SECONDS)

  /** Sends a text message on the latest connection once it is open. */
  fun send(text: String): Boolean = opened.await(10, TimeUnit.SECONDS) && socket!!.send(text)

  override fun onOpen(webSocket: WebSocket, response: Response) {
    socket = webSocket
    opened.countDown()
  }

  override fun onMessage(webSocket: WebSocket, text: String) {
    received.add(text)
    if (echo) webSocket.send(text)
  }

  override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
    received.add(bytes)
  }

  override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
    received.add(code to reason)
    webSocket.close(code, reason)
  }

  override fun close() = server.shutdown()

  companion object {
    const val HOST = "node-7.live.relay-host.example"
    private val authority = HeldCertificate.Builder().certificateAuthority(0).build()

    init {
      val trust = KeyStore.getInstance("PKCS12").apply {
        load(null)
        setCertificateEntry("live-node", authority.certificate)
      }
      val file = File.createTempFile("live-node", ".p12").apply { deleteOnExit() }
      file.outputStream().use { trust.store(it, "live-node".toCharArray()) }
      System.setProperty("javax.net.ssl.trustStore", file.path)
      System.setProperty("javax.net.ssl.trustStorePassword", "live-node")
    }

    /**
     * Starts the node before the app's first connect; with [echo] it answers each text message
     * with the same text. It answers a requested subprotocol with the first one asked for.
     */
    fun start(echo: Boolean = false): LiveNode = LiveNode(echo).apply {
      val certificate = HeldCertificate.Builder()
        .addSubjectAlternativeName("*.live.relay-host.example").signedBy(authority).build()
      server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
      server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = MockResponse().apply {
          request.getHeader("Sec-WebSocket-Protocol")?.let { setHeader("Sec-WebSocket-Protocol", it.substringBefore(',')) }
        }.withWebSocketUpgrade(this@apply)
      }
      server.start(InetAddress.getByName(HOST), 17880)
    }
  }
}
