/*
 * Bridges JavaScript to native OkHttp WebSockets that may only reach one host pattern. connect
 * validates the URL, resolves its host to public addresses on a background thread and tries each
 * address in turn, while the Host header and certificate check keep the original host name. Each
 * connection lives in a SocketState keyed by the caller's socketId, and callbacks, timers and JS
 * calls act only while that exact object is still mapped and not finished. Every outcome reaches
 * JavaScript as a map on one device event whose "type" is open, message, sent, error or close.
 * Connections end through finishClose or emitTerminalFailure, whose shared atomic flag lets only
 * the first one report, and invalidate ends them all without events.
 */
package com.alvanex.app

import android.net.Uri
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.network.OkHttpClientProvider
import java.net.Inet4Address
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.X509Certificate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLSession
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.decodeBase64

/**
 * Registered under NAME so JavaScript finds it by that string. The state below is shared between
 * the bridge thread, OkHttp callback threads and the two executors, which is why fields are
 * volatile or concurrent.
 */
@ReactModule(name = LiveRoomWebSocketModule.NAME)
class LiveRoomWebSocketModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Parsed target kept from connect: the original URI, its lowercased host used for the Host
     * header, Origin and certificate check, and its port, which parseAllowedEndpoint has already
     * forced to LIVE_PORT.
     */
    private data class LiveEndpoint(
        val uri: Uri,
        val host: String,
        val port: Int
    )

    /**
     * Per-connection record that callbacks compare by identity, not equality. finished is set once
     * by whichever end runs first, addresses and attemptIndex drive the failover loop, opened
     * stops retries once a handshake succeeded, and closing marks a close begun by either side.
     */
    private data class SocketState(
        val socketId: String,
        val endpoint: LiveEndpoint,
        val protocols: List<String>,
        val finished: AtomicBoolean = AtomicBoolean(false),
        @Volatile var addresses: List<InetAddress> = emptyList(),
        @Volatile var attemptIndex: Int = 0,
        @Volatile var opened: Boolean = false,
        @Volatile var closing: Boolean = false,
        @Volatile var webSocket: WebSocket? = null,
        @Volatile var keepaliveFuture: ScheduledFuture<*>? = null
    )

    /**
     * Maps the caller's socketId to its live state; a new connect with the same id replaces the
     * entry, which makes isCurrent false for the old one.
     */
    private val socketStates = ConcurrentHashMap<String, SocketState>()
    /**
     * Grows threads as needed because resolveAndConnect blocks on DNS; daemon threads do not keep
     * the process alive.
     */
    private val connectionExecutor = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "gpc-live-websocket").apply {
            isDaemon = true
        }
    }
    /**
     * One thread runs both the keepalive ticks and the one-second forced-close timers, so those
     * tasks never run concurrently with each other.
     */
    private val keepaliveExecutor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "gpc-live-websocket-keepalive").apply {
            isDaemon = true
        }
    }

    override fun getName(): String = NAME

    @ReactMethod
    fun connect(socketId: String, url: String, protocols: ReadableArray) {
        // Null for anything but a wss URL on LIVE_PORT under DOMAIN_SUFFIX, so a bad URL and a
        // blank id share the error-plus-1006 close path; with a blank id that path emits nothing.
        val endpoint = parseAllowedEndpoint(url)
        if (socketId.isBlank() || endpoint == null) {
            emitTerminalFailure(socketId, "Invalid live WebSocket endpoint")
            return
        }

        // Keeps only non-empty trimmed entries that cannot break the comma-joined
        // Sec-WebSocket-Protocol header, and a null or unreadable element is skipped rather than
        // thrown. For example [" chat ", "a,b", ""] becomes ["chat"].
        val requestedProtocols = buildList {
            for (index in 0 until protocols.size()) {
                val protocol = runCatching {
                    protocols.getString(index)?.trim()
                }.getOrNull().orEmpty()
                if (
                    protocol.isNotEmpty() &&
                    ',' !in protocol &&
                    '\r' !in protocol &&
                    '\n' !in protocol
                ) {
                    add(protocol)
                }
            }
        }

        val state = SocketState(
            socketId = socketId,
            endpoint = endpoint,
            protocols = requestedProtocols
        )
        // put happens first so the old state is no longer current; finishClose then reports its
        // close with 1001 under the same id, and remove(key, value) inside it leaves the new entry
        // alone.
        socketStates.put(socketId, state)?.let { previous ->
            finishClose(
                state = previous,
                code = 1001,
                reason = "replaced",
                wasClean = true
            )
            previous.webSocket?.close(1001, "replaced")
        }

        // DNS lookup and the first attempt run off the bridge thread.
        connectionExecutor.execute {
            resolveAndConnect(state)
        }
    }

    @ReactMethod
    fun sendText(socketId: String, message: String) {
        // Silently dropped when the id is unknown or no socket exists yet; OkHttp's boolean result
        // is not reported.
        socketStates[socketId]?.webSocket?.send(message)
    }

    @ReactMethod
    fun sendBinary(socketId: String, base64Message: String) {
        // decodeBase64 yields null for invalid input, so a malformed payload is ignored without
        // any event.
        val frame = runCatching {
            base64Message.decodeBase64()
        }.getOrNull() ?: return
        val state = socketStates[socketId] ?: return
        // No event when there is no socket; otherwise the "sent" event reports whether OkHttp
        // queued the frame.
        val accepted = state.webSocket?.send(frame) ?: return
        val event = Arguments.createMap().apply {
            putString("socketId", socketId)
            putString("type", "sent")
            // kind is bits 3 to 6 of the first byte: 0x2A (42) gives 42 & 0x7F = 42, shifted right
            // by 3 is 5; for 0x8A the top bit is dropped, giving 10 >>> 3 = 1; an empty frame
            // gives 0.
            putInt(
                "kind",
                if (frame.size > 0) frame[0].toInt().and(0x7F) ushr 3 else 0
            )
            putInt("bytes", frame.size)
            putBoolean("accepted", accepted)
        }
        emitEvent(event)
    }

    @ReactMethod
    fun close(socketId: String, code: Double, reason: String) {
        val state = socketStates[socketId] ?: return
        // A second close, or one after the connection already ended, does nothing.
        if (state.finished.get() || state.closing) return
        state.closing = true
        cancelSignalKeepalive(state)

        // Codes outside 1000..4999 fall back to 1000, so 999 or 0 become 1000 while 4001 passes;
        // the Double from JavaScript is truncated, so 1000.9 is 1000.
        val normalizedCode = code.toInt().takeIf { it in 1000..4999 } ?: 1000
        val normalizedReason = truncateCloseReason(reason)
        val webSocket = state.webSocket
        // No socket yet means resolution or dialing is still under way; marking the state finished
        // here makes startAttempt and onOpen abandon it.
        if (webSocket == null) {
            finishClose(
                state = state,
                code = normalizedCode,
                reason = normalizedReason,
                wasClean = true
            )
            return
        }

        val closeAccepted = webSocket.close(
            normalizedCode,
            normalizedReason
        )
        // OkHttp refuses a close when the socket is already closing or failed, so it is torn down
        // and the close reported at once.
        if (!closeAccepted) {
            webSocket.cancel()
            finishClose(
                state = state,
                code = normalizedCode,
                reason = normalizedReason,
                wasClean = true
            )
            return
        }

        // Force the close through if the peer has not completed the handshake within a second.
        keepaliveExecutor.schedule(
            {
                // Acts only if onClosed has not finished this state within the second; then the
                // close is reported with the caller's code and the socket is cancelled.
                if (isCurrent(state) && state.closing) {
                    finishClose(
                        state = state,
                        code = normalizedCode,
                        reason = normalizedReason,
                        wasClean = true
                    )
                    webSocket.cancel()
                }
            },
            1,
            TimeUnit.SECONDS
        )
    }

    private fun parseAllowedEndpoint(value: String): LiveEndpoint? =
        runCatching {
            val uri = Uri.parse(value)
            val host = uri.host?.lowercase().orEmpty()
            val matchesProductionLiveHost =
                uri.scheme.equals("wss", ignoreCase = true) &&
                    uri.port == LIVE_PORT &&
                    host.endsWith(DOMAIN_SUFFIX) &&
                    uri.userInfo == null
            if (matchesProductionLiveHost) {
                LiveEndpoint(uri, host, uri.port)
            } else {
                null
            }
        }.getOrNull()

    private fun resolveAndConnect(state: SocketState) {
        // The id may have been replaced or closed while this task waited for a thread.
        if (!isCurrent(state)) return

        // Public addresses only, IPv4 first.
        val addresses = try {
            InetAddress.getAllByName(state.endpoint.host)
                .filter(::isAllowedAddress)
                .sortedBy { if (it is Inet4Address) 0 else 1 }
        } catch (_: UnknownHostException) {
            emptyList()
        } catch (_: SecurityException) {
            emptyList()
        }

        if (addresses.isEmpty()) {
            emitTerminalFailure(state, "Unable to resolve live node")
            return
        }

        // Stored before startAttempt because onFailure reads addresses and attemptIndex to pick
        // the next candidate.
        state.addresses = addresses
        state.attemptIndex = 0
        startAttempt(state)
    }

    private fun isAllowedAddress(address: InetAddress): Boolean =
        !address.isAnyLocalAddress &&
            !address.isLoopbackAddress &&
            !address.isLinkLocalAddress &&
            !address.isSiteLocalAddress &&
            !address.isMulticastAddress

    private fun startAttempt(state: SocketState) {
        // Also reached from onFailure, so a close or replacement between attempts stops the
        // failover loop here.
        if (!isCurrent(state) || state.closing) return

        // An index past the last address means every candidate failed.
        val address = state.addresses.getOrNull(state.attemptIndex)
        if (address == null) {
            emitTerminalFailure(state, "Unable to reach live node")
            return
        }

        // buildRequest throws when an address has no numeric form, and that ends the connection
        // instead of trying the next address.
        val request = runCatching { buildRequest(state, address) }.getOrNull()
        if (request == null) {
            emitTerminalFailure(state, "Unable to prepare live WebSocket")
            return
        }

        // A fresh client per attempt carries the hostname verifier bound to this endpoint's host.
        val client = buildClient(state.endpoint.host)
        val socket = client.newWebSocket(
            request,
            object : WebSocketListener() {
                // Runs on an OkHttp thread; a socket that opens after the caller closed or
                // replaced it is closed with 1001 and never reported.
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    if (!isCurrent(state) || state.closing) {
                        webSocket.close(1001, "cancelled")
                        return
                    }
                    state.webSocket = webSocket
                    state.opened = true
                    startSignalKeepalive(state, webSocket)
                    val event = Arguments.createMap().apply {
                        putString("socketId", state.socketId)
                        putString("type", "open")
                        putString("protocol", response.header("Sec-WebSocket-Protocol") ?: "")
                    }
                    emitEvent(event)
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    // Taken first so nativeReceivedAtMs and the later nativeEmittedAtMs bracket
                    // the native handling of each message.
                    val receivedAt = System.currentTimeMillis()
                    if (!isCurrent(state)) return
                    val event = Arguments.createMap().apply {
                        putString("socketId", state.socketId)
                        putString("type", "message")
                        putString("data", text)
                        putBoolean("binary", false)
                        putDouble("nativeReceivedAtMs", receivedAt.toDouble())
                    }
                    emitEvent(event)
                }

                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                    val receivedAt = System.currentTimeMillis()
                    if (!isCurrent(state)) return
                    val event = Arguments.createMap().apply {
                        putString("socketId", state.socketId)
                        putString("type", "message")
                        // Binary payloads cross the bridge as base64 strings, the same form
                        // sendBinary accepts.
                        putString("data", bytes.base64())
                        putBoolean("binary", true)
                        putDouble("nativeReceivedAtMs", receivedAt.toDouble())
                    }
                    emitEvent(event)
                }

                // Echoes the peer's close so the handshake completes and onClosed follows; the
                // reason is cut to fit the close frame.
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    state.closing = true
                    cancelSignalKeepalive(state)
                    webSocket.close(code, truncateCloseReason(reason))
                }

                // 1000 and 1001 count as clean; any other code, such as 1011, is reported with
                // wasClean false. finishClose ignores a state already ended by close's timer or a
                // replacement.
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    finishClose(
                        state = state,
                        code = code,
                        reason = reason,
                        wasClean = code == 1000 || code == 1001
                    )
                }

                // Late failures of replaced or finished connections are ignored.
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    if (!isCurrent(state) || state.finished.get()) return

                    // Failover happens only before any open and without a pending close: with 3
                    // addresses, failures at index 0 and 1 retry, while a failure at index 2 is
                    // terminal.
                    val canRetry =
                        !state.opened &&
                            !state.closing &&
                            state.attemptIndex + 1 < state.addresses.size
                    if (canRetry) {
                        state.attemptIndex += 1
                        state.webSocket = null
                        startAttempt(state)
                        return
                    }

                    // Also covers failures after open, which end the connection with an error and
                    // a 1006 close.
                    emitTerminalFailure(state, friendlyFailure(t))
                }
            }
        )

        // connect or close may have run while newWebSocket was being set up; the new socket is
        // then cancelled and not stored.
        if (!isCurrent(state) || state.closing) {
            socket.cancel()
            return
        }
        state.webSocket = socket
    }

    /**
     * Cancels any earlier schedule first so one ticker runs per state; the first frame goes out
     * one interval after open, then at that fixed rate.
     */
    private fun startSignalKeepalive(state: SocketState, webSocket: WebSocket) {
        cancelSignalKeepalive(state)
        state.keepaliveFuture = keepaliveExecutor.scheduleAtFixedRate(
            {
                // The identity check stops a ticker tied to an older socket from sending on a
                // newer one.
                if (
                    isCurrent(state) &&
                    !state.closing &&
                    state.opened &&
                    state.webSocket === webSocket
                ) {
                    val accepted = webSocket.send(LiveRoomSignalKeepalive.frame())
                    // send returns false when OkHttp's queue is full or the socket is shutting
                    // down, which is treated as a dead link.
                    if (!accepted) {
                        emitTerminalFailure(
                            state,
                            "Live WebSocket keepalive failed"
                        )
                    }
                }
            },
            LiveRoomSignalKeepalive.INTERVAL_SECONDS,
            LiveRoomSignalKeepalive.INTERVAL_SECONDS,
            TimeUnit.SECONDS
        )
    }

    private fun cancelSignalKeepalive(state: SocketState) {
        // false lets a tick already running finish rather than interrupting it.
        state.keepaliveFuture?.cancel(false)
        state.keepaliveFuture = null
    }

    /**
     * Starts from React Native's shared client, pins HTTP/1.1, disables the read timeout (0 means
     * none in OkHttp) so idle sockets stay open, and turns off OkHttp's retry so failover happens
     * only through attemptIndex.
     */
    private fun buildClient(expectedHost: String): OkHttpClient =
        OkHttpClientProvider.getOkHttpClient()
            .newBuilder()
            .protocols(listOf(Protocol.HTTP_1_1))
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .hostnameVerifier { _, session ->
                verifyCertificateHostname(expectedHost, session)
            }
            .build()

    /**
     * The URL holds a numeric address, so this replaces the default check that would compare the
     * certificate with that IP: the leaf certificate passes only if one of its DNS names matches
     * the endpoint host. A missing certificate or any exception means rejection.
     */
    private fun verifyCertificateHostname(
        expectedHost: String,
        session: SSLSession
    ): Boolean {
        val certificate = runCatching {
            session.peerCertificates.firstOrNull() as? X509Certificate
        }.getOrNull() ?: return false

        // Only DNS-name (type 2) subject alternative names are considered.
        return runCatching {
            certificate.subjectAlternativeNames.orEmpty()
                .mapNotNull { entry ->
                    val type = entry.getOrNull(0) as? Int
                    val name = entry.getOrNull(1) as? String
                    name?.takeIf { type == 2 }
                }
        }.getOrDefault(emptyList()).any { pattern ->
            matchesDnsName(expectedHost, pattern)
        }
    }

    /**
     * Both sides get a trailing dot so "host" and "host." compare equal. A wildcard is allowed
     * only as a whole leftmost label: "*.live.x" matches "a.live.x" (prefix "a") but not
     * "b.a.live.x" (prefix "b.a" has a dot) or "live.x"; "a*.live.x" and "*.*.x" are rejected.
     */
    private fun matchesDnsName(host: String, certificatePattern: String): Boolean {
        val expected = host.trim().lowercase() + "."
        val pattern = certificatePattern.trim().lowercase() + "."
        if ('*' !in pattern) return expected == pattern
        if (!pattern.startsWith("*.") || pattern.indexOf('*', startIndex = 1) >= 0) {
            return false
        }

        val suffix = pattern.substring(1)
        if (!expected.endsWith(suffix)) return false
        val prefixLength = expected.length - suffix.length
        return prefixLength > 0 && expected.substring(0, prefixLength).indexOf('.') < 0
    }

    private fun buildRequest(state: SocketState, address: InetAddress): Request {
        // Drops an IPv6 scope suffix after '%' and brackets IPv6 literals, so 2001:db8::1 becomes
        // [2001:db8::1] before the port is appended.
        val numericHost = address.hostAddress
            ?.substringBefore('%')
            ?: throw IllegalArgumentException("Live node address is unavailable")
        val socketAddress =
            if (numericHost.contains(':')) "[$numericHost]" else numericHost
        // Only the authority changes; scheme, path and query of the original URL are kept.
        val connectUri = state.endpoint.uri
            .buildUpon()
            .encodedAuthority("$socketAddress:${state.endpoint.port}")
            .build()
        val origin = "https://${state.endpoint.host}:${state.endpoint.port}"
        // Host and Origin carry the name and port, not the IP, so the server sees the requested
        // host.
        return Request.Builder()
            .url(connectUri.toString())
            .header("Host", "${state.endpoint.host}:${state.endpoint.port}")
            .header("Origin", origin)
            .header("User-Agent", "GPC/430 (Android)")
            .apply {
                // The header is omitted entirely when connect kept no protocols.
                if (state.protocols.isNotEmpty()) {
                    header(
                        "Sec-WebSocket-Protocol",
                        state.protocols.joinToString(",")
                    )
                }
            }
            .build()
    }

    /**
     * Maps exception types to fixed messages so raw exception text never reaches JavaScript;
     * subclasses match their parent's branch.
     */
    private fun friendlyFailure(error: Throwable): String =
        when (error) {
            is SSLHandshakeException -> "Live node certificate validation failed"
            is SocketTimeoutException -> "Live node connection timed out"
            is UnknownHostException -> "Unable to resolve live node"
            else -> "Live WebSocket transport failed"
        }

    /**
     * Drops characters until the UTF-8 form fits 123 bytes, the room left in a 125-byte close
     * frame after the 2-byte code: 130 ASCII characters keep 123, and a 3-byte character counts
     * three toward the limit.
     */
    private fun truncateCloseReason(value: String): String {
        var reason = value
        while (reason.isNotEmpty() && reason.toByteArray(Charsets.UTF_8).size > 123) {
            reason = reason.dropLast(1)
        }
        return reason
    }

    /**
     * True only for the object still mapped to its id that has not ended.
     */
    private fun isCurrent(state: SocketState): Boolean =
        socketStates[state.socketId] === state && !state.finished.get()

    /**
     * Overload for failures with no state, such as a rejected connect; blank ids cannot be routed,
     * so nothing is sent.
     */
    private fun emitTerminalFailure(socketId: String, message: String) {
        if (socketId.isBlank()) return
        val error = Arguments.createMap().apply {
            putString("socketId", socketId)
            putString("type", "error")
            putString("message", message)
        }
        // The error is followed by a 1006 close in the same batch, so listeners see a close for
        // every failure.
        val close = Arguments.createMap().apply {
            putString("socketId", socketId)
            putString("type", "close")
            putInt("code", 1006)
            putString("reason", "")
            putBoolean("wasClean", false)
        }
        emitEvents(listOf(error, close))
    }

    private fun emitTerminalFailure(state: SocketState, message: String) {
        // Whichever of this and finishClose sets finished first wins; the other becomes a no-op.
        if (!state.finished.compareAndSet(false, true)) return
        cancelSignalKeepalive(state)
        // remove(key, value) avoids evicting a newer connection that took the same id.
        socketStates.remove(state.socketId, state)
        state.webSocket?.cancel()
        emitTerminalFailure(state.socketId, message)
    }

    private fun finishClose(
        state: SocketState,
        code: Int,
        reason: String,
        wasClean: Boolean
    ) {
        // Same one-shot guard as the failure path, so each connection reports at most one close.
        if (!state.finished.compareAndSet(false, true)) return
        cancelSignalKeepalive(state)
        socketStates.remove(state.socketId, state)
        val event = Arguments.createMap().apply {
            putString("socketId", state.socketId)
            putString("type", "close")
            putInt("code", code)
            // Peer-supplied reasons are truncated here as well.
            putString("reason", truncateCloseReason(reason))
            putBoolean("wasClean", wasClean)
        }
        emitEvent(event)
    }

    private fun emitEvent(event: WritableMap) {
        emitEvents(listOf(event))
    }

    private fun emitEvents(events: List<WritableMap>) {
        // Events are dropped when no React instance is active, and RuntimeExceptions from emitting
        // are swallowed, so callbacks on OkHttp threads do not throw from here.
        if (!reactContext.hasActiveReactInstance()) return
        try {
            events.forEach { event ->
                event.putDouble("nativeEmittedAtMs", System.currentTimeMillis().toDouble())
                reactContext
                    .emitDeviceEvent(EVENT_NAME, event)
            }
        } catch (_: RuntimeException) {
        }
    }

    /**
     * Copies and clears the map first so every state stops being current, then marks each
     * finished; no close events are sent here.
     */
    override fun invalidate() {
        val states = socketStates.values.toList()
        socketStates.clear()
        states.forEach { state ->
            state.finished.set(true)
            cancelSignalKeepalive(state)
            state.webSocket?.cancel()
        }
        // shutdownNow interrupts pending DNS tasks and drops scheduled keepalive and close timers.
        connectionExecutor.shutdownNow()
        keepaliveExecutor.shutdownNow()
        super.invalidate()
    }

    /**
     * No-ops the JavaScript event emitter calls when listeners are added or removed; events are
     * emitted regardless.
     */
    @ReactMethod
    fun addListener(eventName: String) = Unit

    @ReactMethod
    fun removeListeners(count: Double) = Unit

    /**
     * EVENT_NAME is the single device event carrying every type; LIVE_PORT and DOMAIN_SUFFIX feed
     * parseAllowedEndpoint, and the timeouts feed buildClient.
     */
    companion object {
        const val NAME = "GPCLiveWebSocket"
        const val EVENT_NAME = "GPCLiveWebSocketEvent"
        private const val LIVE_PORT = 17880
        private const val DOMAIN_SUFFIX = ".live.relay-host.example"
        private const val CONNECT_TIMEOUT_SECONDS = 7L
        private const val WRITE_TIMEOUT_SECONDS = 10L
    }
}
