/*
 * Shared validation and conversion helpers for the model requests: id and control-character
 * patterns, the allowed world method names, URL and IP checks, and converters between React bridge
 * maps and org.json values. webUri signals every rejection with IllegalArgumentException, so
 * callers can catch it alongside require failures.
 */
@file:JvmName("TuanjieModelRequestsKt")

package com.alvanex.app

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import java.net.URI
import org.json.JSONArray
import org.json.JSONObject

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
