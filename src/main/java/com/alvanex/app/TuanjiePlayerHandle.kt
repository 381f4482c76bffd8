/*
 * Declares what the app uses from an embedded player: its view, message sending, forwarding of
 * lifecycle and configuration events, unloading, and presenting onto a given Surface.
 */
package com.alvanex.app

import android.content.res.Configuration
import android.view.Surface
import android.view.View

internal interface TuanjiePlayerHandle {
  val view: View
  fun send(method: String, message: String)
  fun windowFocusChanged(hasFocus: Boolean)
  fun configurationChanged(configuration: Configuration)
  fun pause()
  fun resume()
  fun lowMemory()
  fun unload()
  fun presentOn(surface: Surface?): Boolean
}
