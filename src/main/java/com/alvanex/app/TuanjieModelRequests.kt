/*
 * Tracks model and world requests sent to the Tuanjie scene and settles each JS promise when the
 * matching reply arrives. submit and submitWorld check the session and the options, build a JSON
 * command tagged with the scene request id, and pass it to sendRequest. sendRequest adds a random
 * operationId, records a Pending entry under it and calls send. complete later parses a reply,
 * finds that operationId and rejects on a nonzero code or runs the stored resolver. The pending
 * map is the only shared state, and take and close remove entries so each promise is settled once.
 */
package com.alvanex.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import java.net.URI
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

internal class TuanjieModelRequests {
    /**
     * Holds the event name a reply must carry, the caller's promise, and the callback that turns a
     * successful reply into the promise's value.
     */
    private data class Pending(val event: String, val promise: Promise, val resolve: (JSONObject) -> Unit)
    /**
     * Keyed by operationId; entries are added only in sendRequest and removed by take or close.
     */
    private val pending = mutableMapOf<String, Pending>()

    fun submit(
        operation: TuanjieModelOperation, options: ReadableMap,
        session: TuanjieModelSession, sceneRequestId: String, promise: Promise,
        send: (String, String) -> Unit
    ) {
        if (session.id != options.stringValue("sessionId")) {
            promise.reject("4001", "游戏会话已关闭"); return
        }
        val modelId = options.stringValue("modelId")
        /**
         * The option keys must equal the operation's parameterKeys exactly, so an extra or missing
         * key fails; modelId must start with a letter or digit, e.g. "a-b_1" passes and "_a"
         * fails.
         */
        if (modelId == null || !modelPattern.matches(modelId) ||
            options.keys() != operation.parameterKeys
        ) {
            promise.reject("-32602", "模型参数无效"); return
        }
        val command = JSONObject().put("requestId", sceneRequestId).put("modelId", modelId)
        /**
         * requireNotNull and require throw IllegalArgumentException, which the catch below turns
         * into the same invalid-parameters rejection; one from session.accepts lands there too.
         */
        try {
            when (operation) {
                TuanjieModelOperation.LOAD -> {
                    val url = requireNotNull(options.stringValue("url"))
                    if (!session.accepts(url)) {
                        promise.reject("4100", "模型地址须与游戏页面同源")
                        return
                    }
                    command.put("url", url)
                }
                TuanjieModelOperation.PLAY -> {
                    val clip = requireNotNull(options.stringValue("clip"))
                    // The clip must be non-blank with no control characters, and loop must be a
                    // real boolean, not a string or number.
                    require(
                        clip.isNotBlank() && invalidCharacters.find(clip) == null &&
                            options.getType("loop") == ReadableType.Boolean
                    )
                    command.put("clip", clip).put("loop", options.getBoolean("loop"))
                }
                TuanjieModelOperation.REMOVE -> Unit
            }
        } catch (_: IllegalArgumentException) {
            promise.reject("-32602", "模型参数无效")
            return
        }
        sendRequest("model", operation.message, command, promise, send) {
            resolveModel(it, modelId, operation, promise)
        }
    }

    fun submitWorld(
        method: String, sessionId: String, options: ReadableMap,
        session: TuanjieModelSession, sceneRequestId: String, promise: Promise,
        send: (String, String) -> Unit, onRemoteSceneRendered: (() -> Unit)? = null
    ) {
        if (sessionId != session.id) {
            promise.reject("4001", "游戏会话已关闭")
            return
        }
        if (!worldMethods.contains(method)) {
            promise.reject("-32602", "场景对象请求无效")
            return
        }
        if (method == "loadModelAsset") {
            val url = options.stringValue("url")
            // An exception from session.accepts counts as a refusal here instead of propagating.
            if (url == null || !runCatching { session.accepts(url) }.getOrDefault(false)) {
                promise.reject("4100", "模型地址须与游戏页面同源")
                return
            }
        }
        // The whole options map is nested under payload; a conversion failure rejects instead of
        // sending.
        val payload = try {
            JSONObject()
                .put("requestId", sceneRequestId)
                .put("method", method)
                .put("payload", JSONObject(options.toHashMap()))
        } catch (error: Exception) {
            promise.reject("-32602", "场景对象请求无效", error)
            return
        }
        sendRequest("world", "WorldRequest", payload, promise, send) { result ->
            if (onRemoteSceneRendered != null) {
                if (result.opt("accepted") != true) {
                    promise.reject("-32603", "团结返回了无效的远程场景结果")
                    return@sendRequest
                }
                onRemoteSceneRendered()
            }
            // Everything except the envelope fields is passed back to JS.
            val values = result.keys().asSequence()
                .filterNot { it == "operationId" || it == "code" || it == "message" }
                .associateWith { nativeValue(result.get(it)) }
            promise.resolve(Arguments.makeNativeMap(values))
        }
    }

    private fun sendRequest(
        event: String, method: String, command: JSONObject, promise: Promise,
        send: (String, String) -> Unit, resolve: (JSONObject) -> Unit
    ) {
        val operationId = UUID.randomUUID().toString()
        // This writes operationId into the caller's command object itself before serialising it.
        val payload = command.put("operationId", operationId).toString()
        pending[operationId] = Pending(event, promise, resolve)
        // If send throws a RuntimeException or LinkageError, failSend removes the entry and
        // rejects the promise.
        try {
            send(method, payload)
        } catch (error: RuntimeException) {
            failSend(operationId, error)
        } catch (error: LinkageError) {
            failSend(operationId, error)
        }
    }

    private fun failSend(operationId: String, error: Throwable) {
        take(operationId)?.promise?.reject("4200", "无法发送原生模型请求", error)
    }

    private fun take(operationId: String): Pending? {
        return pending.remove(operationId)
    }

    // Matches a reply to its pending request by operationId and event name.
    fun complete(event: String, message: String) {
        val result = runCatching { JSONObject(message) }.getOrNull() ?: return
        val id = result.optString("operationId")
        // A reply whose event differs from the recorded one is ignored and its request stays
        // pending; an unknown id yields null and also fails this check.
        if (pending[id]?.event != event) return
        val request = take(id) ?: return
        // Only a numeric code counts, and a missing one means success; code 7 with a blank message
        // rejects as "7" with the default text.
        val code = result.opt("code") as? Number
        if (code != null && code.toInt() != 0) {
            request.promise.reject(
                code.toInt().toString(), result.optString("message").take(256).ifBlank { "团结场景操作失败" }
            )
            return
        }
        try {
            // Exceptions while building the result become a rejection rather than escaping from
            // complete.
            request.resolve(result)
        } catch (error: Exception) {
            request.promise.reject("-32603", "团结返回了无效的场景对象结果", error)
        }
    }

    private fun resolveModel(
        result: JSONObject, modelId: String, operation: TuanjieModelOperation, promise: Promise
    ) {
        if (result.optString("modelId") != modelId) {
            promise.reject("-32603", "团结返回了无效的模型结果"); return
        }
        if (operation == TuanjieModelOperation.LOAD) {
            val animations = result.optJSONArray("animations")
            // LOAD needs an animations array whose every element is a string; one number rejects
            // the whole result.
            if (animations == null || (0 until animations.length()).any { animations.opt(it) !is String }) {
                promise.reject("-32603", "团结返回了无效的模型结果"); return
            }
            val loaded = Arguments.createMap().apply {
                putString("modelId", modelId)
                putArray("animations", Arguments.createArray().apply {
                    for (index in 0 until animations.length()) pushString(animations.getString(index))
                })
            }
            promise.resolve(loaded)
        } else {
            // PLAY and REMOVE need accepted to be a JSON boolean, which is returned as the only
            // field.
            val accepted = result.opt("accepted") as? Boolean ?: run {
                promise.reject("-32603", "团结返回了无效的模型结果"); return
            }
            promise.resolve(Arguments.createMap().apply { putBoolean("accepted", accepted) })
        }
    }

    fun close() {
        // Later replies for these ids find no entry and are dropped.
        pending.values.forEach { it.promise.reject("4001", "游戏场景已关闭") }
        pending.clear()
    }
}

/*
 * Shared validation and conversion helpers for the model requests: id and control-character
 * patterns, the allowed world method names, URL and IP checks, and converters between React bridge
 * maps and org.json values. webUri signals every rejection with IllegalArgumentException, so
 * callers can catch it alongside require failures.
 */

const val FINISH_REMOTE_SCENE = "finishRemoteScene"

/**
 * Session ids are 32 to 160 characters of letters, digits, underscore or hyphen.
 */
internal val sessionPattern = Regex("[A-Za-z0-9_-]{32,160}")
internal val modelPattern = Regex("[A-Za-z0-9][A-Za-z0-9_-]*")
/**
 * Covers C0 controls, DEL and C1 controls.
 */
internal val invalidCharacters = Regex("[\\x00-\\x1f\\x7f-\\x9f]")

internal val worldMethods = setOf(
    "loadModelAsset", "spawnEntity", "updateEntities", "removeEntity",
    "releaseModelAsset", "playEffect", "stopEffect", "setEntityPhysics", "applyEntityImpulse",
    "raycast", FINISH_REMOTE_SCENE,
)

// Accepts only http(s) URLs with a host, no user info, no fragment and a valid port.
internal fun webUri(value: String): URI {
    require(invalidCharacters.find(value) == null)
    val uri = runCatching { URI(value) }.getOrNull() ?: throw IllegalArgumentException()
    // A port of -1 means none was given.
    require(uri.scheme in setOf("http", "https") && uri.host != null &&
        uri.rawUserInfo == null && uri.rawFragment == null &&
        (uri.port == -1 || uri.port in 1..65535))
    return uri
}

/**
 * Falls back to the scheme default: an https URI without a port gives 443, and an explicit port
 * 8080 gives 8080.
 */
internal fun effectivePort(uri: URI) =
    if (uri.port != -1) uri.port else if (uri.scheme == "https") 443 else 80

// True for IPv4 literals in 10.0.0.0/8, 172.16.0.0/12 or 192.168.0.0/16.
internal fun privateIp(host: String): Boolean {
    // A non-numeric part returns false from the whole function; a first octet of 172 needs a
    // second octet from 16 to 31, and three parts fail the size check.
    val octets = host.split('.').map { it.toIntOrNull() ?: return false }
    if (octets.size != 4 || octets.any { it !in 0..255 }) return false
    return octets[0] == 10 ||
        octets[0] == 172 && octets[1] in 16..31 ||
        octets[0] == 192 && octets[1] == 168
}

/**
 * Returns null when the key is absent or holds a non-string value.
 */
fun ReadableMap.stringValue(key: String): String? =
    if (hasKey(key) && getType(key) == ReadableType.String) getString(key) else null

fun ReadableMap.keys(): Set<String> = buildSet {
    val iterator = keySetIterator()
    while (iterator.hasNextKey()) add(iterator.nextKey())
}

// Converts org.json values into plain maps and lists for the React bridge.
internal fun nativeValue(value: Any?): Any? = when (value) {
    // JSONObject.NULL becomes a real null so the bridge gets no marker object.
    JSONObject.NULL -> null
    is JSONObject -> value.keys().asSequence().associateWith { nativeValue(value.get(it)) }
    is JSONArray -> (0 until value.length()).map { nativeValue(value.get(it)) }
    else -> value
}
