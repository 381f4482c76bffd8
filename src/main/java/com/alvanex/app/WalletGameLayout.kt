/*
 * Builds a controller layout from a React Native map: None, Wallet or Custom, chosen by the type
 * string. Every check uses require or requireNotNull, so bad input throws IllegalArgumentException
 * instead of producing a partial layout.
 */
package com.alvanex.app

import com.facebook.react.bridge.ReadableMap

sealed interface WalletGameLayout {
  data object None : WalletGameLayout
  data class Wallet(
    val movement: String,
    val look: Boolean,
    val buttons: List<Button>
  ) : WalletGameLayout

  data class Custom(val url: String, val bounds: WalletGameBounds) : WalletGameLayout
  data class Button(val id: String, val label: String)

  companion object {
    fun fromMap(map: ReadableMap, origin: String): WalletGameLayout =
      when (map.getString("type")) {
        "none" -> None
        "wallet" -> {
          // A missing movement key means "stick". A present but null or unknown value fails.
          val movement = if (map.hasKey("movement")) map.getString("movement") else "stick"
          require(movement != null && movement in setOf("none", "stick", "dpad"))
          val array = if (map.hasKey("buttons")) map.getArray("buttons") else null
          // The button count can be at most the size of walletGameButtons, and each id must be one
          // of them.
          require((array?.size() ?: 0) <= walletGameButtons.size)
          val buttons = buildList {
            var index = 0
            while (index < (array?.size() ?: 0)) {
              val value = requireNotNull(array?.getMap(index))
              val id = requireNotNull(value.getString("id"))
              require(id in walletGameButtons)
              // Without a label the id is uppercased, so "a" becomes "A". Labels must be non-blank
              // and at most 24 characters.
              val label = if (value.hasKey("label")) value.getString("label") else id.uppercase()
              require(!label.isNullOrBlank() && label.length <= 24)
              add(Button(id, label))
              index += 1
            }
            // Rejects duplicate ids: two "a" entries give a set size of 1 against a list size of 2.
            require(this.map { it.id }.toSet().size == size)
          }
          val look = map.hasKey("look") && map.getBoolean("look")
          Wallet(movement, look, buttons)
        }
        "custom" -> {
          val url = requireNotNull(map.getString("url"))
          // The URL must be at most 4096 characters and have the caller's origin as computed by
          // gameOrigin.
          require(url.length <= 4096 && gameOrigin(url) == origin)
          val bounds = if (map.hasKey("bounds")) {
            val value = requireNotNull(map.getMap("bounds"))
            WalletGameBounds(
              value.getDouble("x"),
              value.getDouble("y"),
              value.getDouble("width"),
              value.getDouble("height")
            )
          } else {
            // Used when the bounds key is absent.
            WalletGameBounds(0.0, 0.7, 1.0, 0.3)
          }
          Custom(url, bounds)
        }
        else -> throw IllegalArgumentException("Invalid controller layout type")
      }
  }
}
