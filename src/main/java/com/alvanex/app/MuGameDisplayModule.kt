/*
 * Hides the Android system bars for a game screen when JavaScript calls enter, and puts them back
 * on leave, host destruction or module invalidation. enter records the bars' visibility and
 * behavior once, then hides them; restore replays that record. ownedWindow marks an active
 * session: while it is set, the saved fields are valid and resume hides the bars again.
 */
package com.alvanex.app

import android.os.Build
import android.view.Window

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil

class MuGameDisplayModule(
  private val context: ReactApplicationContext,
) : ReactContextBaseJavaModule(context), LifecycleEventListener {

  /**
   * Window whose bars were hidden; null means no session is active, so the saved fields below are
   * not in use.
   */
  private var ownedWindow: Window? = null
  private var statusVisible = true
  private var navigationVisible = true
  private var previousBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT

  init {
    context.addLifecycleEventListener(this)
  }

  override fun getName(): String = "GPCMuGameDisplay"

  /**
   * Lets content draw under the bars and hides both kinds; swiping from an edge shows them briefly
   * without ending the session.
   */
  private fun hide(window: Window) {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    WindowCompat.getInsetsController(window, window.decorView).apply {
      systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
      hide(WindowInsetsCompat.Type.systemBars())
    }
  }

  @ReactMethod
  fun enter(promise: Promise) {
    UiThreadUtil.runOnUiThread {
      try {
        val activity = context.currentActivity ?: error("No active game activity")
        val window = activity.window ?: error("No active game activity")
        // State is captured only on the first enter, so a repeated call does not save the already
        // hidden bars as the state to restore.
        if (ownedWindow == null) {
          val insets = ViewCompat.getRootWindowInsets(window.decorView)
          // If the decor view has no root insets yet, both bars are treated as visible.
          statusVisible = insets?.isVisible(WindowInsetsCompat.Type.statusBars()) ?: true
          navigationVisible = insets?.isVisible(WindowInsetsCompat.Type.navigationBars()) ?: true
          previousBehavior = WindowCompat.getInsetsController(window, window.decorView).systemBarsBehavior
          ownedWindow = window
        }
        hide(window)
        promise.resolve(null)
      } catch (error: Throwable) {
        // Undoes a session opened earlier in this call before the failure; it does nothing if none
        // was recorded.
        restore()
        promise.reject("MU_DISPLAY_FAILED", error)
      }
    }
  }

  private fun restore() {
    val window = ownedWindow ?: return
    // Cleared before the bars are touched, so any later restore call returns early.
    ownedWindow = null
    val controller = WindowCompat.getInsetsController(window, window.decorView)
    controller.systemBarsBehavior = previousBehavior
    if (statusVisible) {
      controller.show(WindowInsetsCompat.Type.statusBars())
    } else {
      controller.hide(WindowInsetsCompat.Type.statusBars())
    }
    if (navigationVisible) {
      controller.show(WindowInsetsCompat.Type.navigationBars())
    } else {
      controller.hide(WindowInsetsCompat.Type.navigationBars())
    }
    // Passes true below Android 15 and false on Android 15 and later.
    WindowCompat.setDecorFitsSystemWindows(window, Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM)
  }

  @ReactMethod
  fun leave(promise: Promise) {
    UiThreadUtil.runOnUiThread {
      restore()
      promise.resolve(null)
    }
  }

  override fun onHostResume() {
    // Hides the bars again when the activity comes back to the foreground while a session is
    // active.
    ownedWindow?.let(::hide)
  }

  override fun onHostPause() = Unit

  override fun onHostDestroy() {
    restore()
  }

  override fun invalidate() {
    UiThreadUtil.runOnUiThread { restore() }
    context.removeLifecycleEventListener(this)
    super.invalidate()
  }
}
