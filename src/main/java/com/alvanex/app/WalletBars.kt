/*
 * Hides the window's system bars and later restores them. Construction records the bar behavior
 * and root insets that are current at that moment. restore puts the behavior back, then shows or
 * hides the status, navigation and caption bars to match that record.
 */
package com.alvanex.app

import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class WalletBars(window: Window) {
  private val controller =
    WindowCompat.getInsetsController(window, window.decorView)
  private val insets = ViewCompat.getRootWindowInsets(window.decorView)
  private val behavior = controller.systemBarsBehavior

  fun hide() {
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    controller.hide(WindowInsetsCompat.Type.systemBars())
  }

  fun restore() {
    controller.systemBarsBehavior = behavior
    restore(WindowInsetsCompat.Type.statusBars())
    restore(WindowInsetsCompat.Type.navigationBars())
    restore(WindowInsetsCompat.Type.captionBar())
  }

  private fun restore(type: Int) {
    val current = insets
    // If no insets were recorded, every bar is shown.
    if (current?.isVisible(type) == false) controller.hide(type) else controller.show(type)
  }
}
