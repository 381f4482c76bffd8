/*
 * Holds an immutable presentation status (enabled, available, a state string defaulting to "idle",
 * and an optional viewport size) and converts it to a React Native bridge map.
 */
package com.alvanex.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class WalletPresentationStatus(
    val enabled: Boolean = false,
    val available: Boolean = false,
    val state: String = "idle",
    val viewport: Pair<Int, Int>? = null,
) {
    fun toMap(sessionId: String? = null): WritableMap = Arguments.createMap().apply {
        // "sessionId" is left out entirely when null, whereas "viewport" below is always present,
        // as an explicit null when there is no size.
        sessionId?.let { putString("sessionId", it) }
        putBoolean("enabled", enabled)
        putBoolean("available", available)
        putString("state", state)
        val mapped = viewport
        if (mapped == null) {
            putNull("viewport")
        } else {
            putMap("viewport", Arguments.createMap().apply {
                putInt("width", mapped.first)
                putInt("height", mapped.second)
            })
        }
    }
}
