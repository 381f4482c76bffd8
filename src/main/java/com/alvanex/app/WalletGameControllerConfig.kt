/*
 * Builds the controller config from a React Native map and fails fast: a missing key, an invalid
 * session id or an unusable origin throws instead of yielding a partial config.
 */
package com.alvanex.app

import com.facebook.react.bridge.ReadableMap

data class WalletGameControllerConfig(
  val sessionId: String,
  val origin: String,
  val phone: WalletGameLayout,
  val presentation: WalletGameLayout,
  val presentationEnabled: Boolean
) {
  companion object {
    fun fromMap(map: ReadableMap): WalletGameControllerConfig {
      val sessionId = map.getString("sessionId")!!
      require(gameSessionPattern.matches(sessionId))
      val origin = gameOrigin(map.getString("origin")!!)!!
      // Both layouts receive the normalized origin, and presentationEnabled is false when its key
      // is absent.
      return WalletGameControllerConfig(
        sessionId,
        origin,
        WalletGameLayout.fromMap(map.getMap("phone")!!, origin),
        WalletGameLayout.fromMap(map.getMap("presentation")!!, origin),
        map.hasKey("presentationEnabled") && map.getBoolean("presentationEnabled")
      )
    }
  }
}
