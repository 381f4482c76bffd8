/*
 * Adapts a UnityPlayer to TuanjiePlayerHandle. Lifecycle, focus, configuration and unload calls
 * pass straight through to the wrapped player.
 */
package com.alvanex.app

import android.content.res.Configuration
import android.view.Surface
import com.unity3d.player.UnityPlayer

internal class EmbeddedTuanjiePlayer(private val player: UnityPlayer) : TuanjiePlayerHandle {
  override val view: UnityPlayer = player

  override fun resume() {
    player.resume()
  }

  override fun pause() {
    player.pause()
  }

  override fun lowMemory() {
    player.lowMemory()
  }

  override fun windowFocusChanged(hasFocus: Boolean) {
    player.windowFocusChanged(hasFocus)
  }

  override fun configurationChanged(configuration: Configuration) {
    player.configurationChanged(configuration)
  }

  override fun send(method: String, message: String) {
    // This is a static call, so messages always go to the fixed object name "AlvaNexUnityProbe"
    // rather than through this player instance.
    UnityPlayer.UnitySendMessage("AlvaNexUnityProbe", method, message)
  }

  /**
   * Uses display index 0, and returns whatever displayChanged reports.
   */
  override fun presentOn(surface: Surface?): Boolean = player.displayChanged(0, surface)

  override fun unload() {
    player.unload()
  }
}
