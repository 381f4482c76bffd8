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
import java.util.UUID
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
