/*
 * Serves as the React Native host activity. It also controls orientation and picture-in-picture
 * (PiP) for live rooms. A caller first stores the PiP flag through setLivePictureInPictureEnabled.
 * PiP is then entered automatically on Android 12 and later, or from onUserLeaveHint on Android 8
 * to 11. Every mode change is reported to LiveRoomPictureInPictureModule.
 */
package com.alvanex.app

import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.WindowManager
import androidx.core.view.WindowCompat
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {
  private var livePictureInPictureEnabled = false

  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(R.style.AppTheme);
    // Passes null instead of savedInstanceState, so the superclass never receives previously saved
    // state.
    super.onCreate(null)
    // Below API 35 the content is kept inside the system bars. From API 35 the window keeps its
    // default layout.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      WindowCompat.setDecorFitsSystemWindows(window, true)
    }
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  override fun setRequestedOrientation(requestedOrientation: Int) {
    // Walks the current call stack. Orientation requests that come from Unity or Godot engine
    // classes are dropped, so only other callers can change orientation.
    for (element in Thread.currentThread().stackTrace) {
      if (element.className.startsWith("com.unity3d.player.") ||
          element.className.startsWith("org.godotengine.godot.")) {
        return
      }
    }
    super.setRequestedOrientation(requestedOrientation)
  }

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return ReactActivityDelegateWrapper(this, true, object : DefaultReactActivityDelegate(
        this,
        mainComponentName,
        // If you opted-in for the New Architecture, we enable the Fabric Renderer.
        DefaultNewArchitectureEntryPoint.fabricEnabled) {}
    )
  }

  /**
   * Stores the flag for enterLivePictureInPicture. On Android 8 and later it also pushes new
   * params, so auto-enter on Android 12 and later follows the flag.
   */
  fun setLivePictureInPictureEnabled(enabled: Boolean) {
    livePictureInPictureEnabled = enabled
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      setPictureInPictureParams(buildLivePictureInPictureParams(enabled))
    }
  }

  fun enterLivePictureInPicture() {
    // Skips the request on old platforms, when PiP is off, or when already in PiP, so it is never
    // entered twice.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
      !livePictureInPictureEnabled ||
      isInPictureInPictureMode) {
      return
    }
    enterPictureInPictureMode(buildLivePictureInPictureParams(true))
  }

  private fun buildLivePictureInPictureParams(enabled: Boolean): PictureInPictureParams {
    val builder = PictureInPictureParams.Builder()
      .setAspectRatio(Rational(16, 9))
    // Auto-enter and seamless resize exist only from Android 12. Older versions get only the 16:9
    // aspect ratio.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      builder.setAutoEnterEnabled(enabled).setSeamlessResizeEnabled(true)
    }
    return builder.build()
  }

  override fun onUserLeaveHint() {
    super.onUserLeaveHint()
    // Android 12+ enters PiP automatically through setAutoEnterEnabled.
    if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O until Build.VERSION_CODES.S) {
      enterLivePictureInPicture()
    }
  }

  override fun onPictureInPictureModeChanged(
    isInPictureInPictureMode: Boolean,
    newConfig: Configuration,
  ) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    LiveRoomPictureInPictureModule.emitState(isInPictureInPictureMode)
  }

  override fun invokeDefaultOnBackPressed() {
    // On Android 11 and older, back sends the task to the background instead of finishing it. The
    // default handling runs only if moveTaskToBack returns false.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      return
    }
    super.invokeDefaultOnBackPressed()
  }
}
