/*
 * A full-size FrameLayout that hosts at most one on-screen game controller, chosen from a session
 * config for either the phone or the presentation display. show builds a native controller or a
 * bounded web controller, wires it to a WalletGamepad bridge that sends events through emit, and
 * remembers the selection so repeating the same call does nothing. clear tears down the bridge,
 * web view and surface, and show runs it before building anything new. Padding follows the cutout
 * and mandatory gesture insets and is recomputed on inset changes, configuration changes and each
 * new selection.
 */
package com.alvanex.app

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.facebook.react.bridge.WritableMap
import kotlin.math.roundToInt

class WalletGameControllerOverlay(context: Context) : FrameLayout(context) {
  private var surface: View? = null
  private var browser: WalletGameControllerWebView? = null
  private var gamepad: WalletGamepad? = null
  /**
   * Session id, layout and presenting flag of the current controller; show compares against it to
   * skip rebuilding an identical one.
   */
  private var chosen: Triple<String, WalletGameLayout, Boolean>? = null
  private var windowInsets: WindowInsetsCompat? = null

  init {
    setMotionEventSplittingEnabled(true)
    importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    // Insets are cached so padding can be recomputed later without waiting for another dispatch.
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
      windowInsets = insets
      updatePadding()
      insets
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    updatePadding()
  }

  private fun updatePadding() {
    // Nothing is applied until the first insets arrive.
    val insets = windowInsets ?: return
    val system = insets.getInsets(
      WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.mandatorySystemGestures()
    )
    val layout = chosen?.second as? WalletGameLayout.Custom
    // A full-screen custom layout on the phone in landscape only keeps clear of the display cutout at the bottom.
    val bottom = if (
      chosen?.third == false &&
        layout?.bounds == fullScreenBounds &&
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    ) insets.getInsets(WindowInsetsCompat.Type.displayCutout()).bottom else system.bottom
    setPadding(system.left, system.top, system.right, bottom)
  }

  fun show(config: WalletGameControllerConfig?, presenting: Boolean, emit: (WritableMap) -> Unit) {
    val layout = if (presenting) config?.presentation else config?.phone
    if (config == null || layout == null || layout == WalletGameLayout.None) {
      clear()
      return
    }
    val selection = Triple(config.sessionId, layout, presenting)
    if (chosen == selection) return
    clear()
    chosen = selection
    updatePadding()
    val custom = layout is WalletGameLayout.Custom
    val scope = if (custom) "custom" else "screen"
    val bridge = WalletGamepad(config.sessionId, "wallet-$scope", scope, emit)
    // A presented custom layout fills the screen, while on the phone it is confined to the
    // layout's own bounds.
    val view = when (layout) {
      is WalletGameLayout.Wallet -> WalletNativeController(context, layout, presenting, bridge)
      is WalletGameLayout.Custom -> {
        // Without WebView controller support the custom layout is not shown.
        if (!WalletGameControllerWebView.supportsController()) return
        WalletGameControllerWebView(context, config.origin, bridge) { failed ->
          post {
            // Runs on the UI thread and only clears if the failing view is still the current
            // browser, so a late failure from an earlier, disposed view leaves a newer controller
            // in place.
            if (browser === failed) clear()
          }
        }.also { browser = it }
          .let { BoundedGameController(context, if (presenting) fullScreenBounds else layout.bounds, it) }
      }
      WalletGameLayout.None -> return
    }
    gamepad = bridge
    surface = view
    // The view is attached before the bridge connects and before the page starts loading.
    addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    bridge.connect()
    if (custom) browser?.loadUrl(layout.url)
  }

  fun neutralize() {
    (surface as? WalletNativeController)?.reset()
    gamepad?.neutralize()
  }

  fun clear() {
    // Inputs are neutralized while the bridge is still connected, before it is dropped.
    neutralize()
    gamepad?.disconnect()
    gamepad = null
    val previous = browser
    browser = null
    (previous?.parent as? ViewGroup)?.removeView(previous)
    previous?.dispose()
    surface?.let(::removeView)
    surface = null
    chosen = null
  }

  private companion object {
    val fullScreenBounds = WalletGameBounds(0.0, 0.0, 1.0, 1.0)
  }
}

/*
 * Small view helpers for the controls: dp-to-pixel conversion and a shared pill-shaped background
 * with separate pressed and normal colors.
 */

/**
 * Scales by display density and rounds, e.g. 8 at density 2.625 gives 21 pixels.
 */
internal fun View.dp(value: Int) = (value * resources.displayMetrics.density).roundToInt()

internal fun walletGameControlBackground(): GradientDrawable = GradientDrawable().apply {
  shape = GradientDrawable.RECTANGLE
  // A radius far larger than any control makes both ends fully round.
  cornerRadius = 1000f
  color = ColorStateList(
    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
    intArrayOf(Color.argb(242, 63, 115, 145), Color.argb(214, 29, 41, 55))
  )
  setStroke(1, Color.argb(218, 173, 202, 217))
}
