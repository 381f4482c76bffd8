/*
 * Checks whether a packaged player build is present in the app assets, and creates an embedded
 * player wrapped as a TuanjiePlayerHandle. Building the UnityPlayer can alter the activity's
 * window. So create first records the window attributes, the system UI flags and the requested
 * orientation, and puts them back afterwards, even when construction throws.
 */
package com.alvanex.app

import android.content.Context
import android.view.WindowManager
import com.unity3d.player.IUnityPlayerLifecycleEvents
import com.unity3d.player.UnityPlayer
import java.io.IOException

internal object TuanjiePlayerFactory {
  fun isPackaged(context: Context): Boolean = try {
    context.assets.open("bin/Data/boot.config").use { }
    true
  } catch (_: IOException) {
    false
  }

  fun create(
    activity: MainActivity,
    onExit: (Boolean) -> Unit,
  ): TuanjiePlayerHandle {
    val window = activity.window
    val attributes = WindowManager.LayoutParams().apply { copyFrom(window.attributes) }
    val decor = window.decorView
    val systemUi = decor.systemUiVisibility
    val orientation = activity.requestedOrientation
    val player = try {
      UnityPlayer(activity, object : IUnityPlayerLifecycleEvents {
        // An unload reports true to onExit, and a quit reports false.
        override fun onUnityPlayerUnloaded() = onExit(true)
        override fun onUnityPlayerQuitted() = onExit(false)
      })
    } finally {
      window.attributes = attributes
      decor.systemUiVisibility = systemUi
      if (activity.requestedOrientation != orientation) activity.requestedOrientation = orientation
    }
    return EmbeddedTuanjiePlayer(player)
  }
}
