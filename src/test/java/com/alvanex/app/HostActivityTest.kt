package com.alvanex.app

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.view.WindowInsets
import android.view.WindowInsetsController
import com.unity3d.player.IUnityPlayerLifecycleEvents
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HostActivityTest {
  // The status and navigation bars; Robolectric's window requests no caption bar to begin with.
  private val bars = WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()

  private fun TestApp.insets(): WindowInsetsController = activity.window.insetsController!!

  private fun TestApp.barsShown() = insets().requestedVisibleTypes and bars == bars

  private fun TestApp.barsHidden() = insets().requestedVisibleTypes and bars == 0

  @Test
  fun theGameDisplayHidesTheBarsWhileHeldAndRestoresThemOnLeave() {
    val app = TestApp()
    val display = app.module<MuGameDisplayModule>("GPCMuGameDisplay")
    assertTrue(app.barsShown())
    assertNull(call { display.enter(it) }.code)
    assertTrue(app.barsHidden())
    assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, app.insets().systemBarsBehavior)

    app.insets().show(bars) // the system brings the bars back while the app is away
    app.controller.pause().resume()
    assertTrue(app.barsHidden())

    assertNull(call { display.leave(it) }.code)
    assertTrue(app.barsShown())
    assertEquals(WindowInsetsController.BEHAVIOR_DEFAULT, app.insets().systemBarsBehavior)
    app.close()
  }

  @Test
  fun aRepeatedEnterKeepsTheFirstRecordAndResumeWithoutAHoldLeavesTheBars() {
    val app = TestApp()
    val display = app.module<MuGameDisplayModule>("GPCMuGameDisplay")
    @Suppress("DEPRECATION")
    val touch = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH
    app.insets().systemBarsBehavior = touch
    call { display.enter(it) }
    call { display.enter(it) }
    call { display.leave(it) }
    assertEquals(touch, app.insets().systemBarsBehavior)
    app.controller.pause().resume()
    assertTrue(app.barsShown())
    app.close()
  }

  @Test
  fun pictureInPictureIsEnteredOnlyOnceEnabled() {
    val app = TestApp()
    val pip = app.module<LiveRoomPictureInPictureModule>("LiveRoomPictureInPicture")
    pip.enter()
    idle()
    assertFalse(app.activity.isInPictureInPictureMode)
    pip.setEnabled(true)
    pip.enter()
    idle()
    assertTrue(app.activity.isInPictureInPictureMode)
    app.close()
  }

  @Test
  fun aPictureInPictureModeChangeIsEmittedWithTheState() {
    val app = TestApp()
    app.module<LiveRoomPictureInPictureModule>("LiveRoomPictureInPicture")
    val config = Configuration(app.activity.resources.configuration)
    app.activity.onPictureInPictureModeChanged(true, config)
    app.activity.onPictureInPictureModeChanged(false, config)
    assertEquals(
      listOf("LiveRoomPictureInPictureChanged" to true, "LiveRoomPictureInPictureChanged" to false),
      app.events.toList(),
    )
    app.close()
  }

  @Test
  fun anOrientationRequestFromTheEngineIsDroppedAndAnyOtherApplied() {
    val app = TestApp()
    val none = object : IUnityPlayerLifecycleEvents {
      override fun onUnityPlayerUnloaded() = Unit
      override fun onUnityPlayerQuitted() = Unit
    }
    // The engine's constructor sets its background: the request runs with the engine on the stack.
    object : UnityPlayer(app.activity, none) {
      override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
      }
    }
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, app.activity.requestedOrientation)
    app.activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.requestedOrientation)
    app.close()
  }

  private fun <T> onSdk(sdk: Int, block: () -> T): T {
    val saved = Build.VERSION.SDK_INT
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    try {
      return block()
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", saved)
    }
  }

  @Test
  fun backOnAndroid11MovesTheTaskBackOrFinishesWhenItCannot() {
    val app = TestApp()
    onSdk(30) { app.activity.onBackPressed() }
    assertTrue(shadowOf(app.activity).isTaskMovedToBack)
    assertFalse(app.activity.isFinishing)
    app.close()

    val other = TestApp()
    shadowOf(other.activity).setIsTaskRoot(false)
    onSdk(30) { other.activity.onBackPressed() }
    assertTrue(other.activity.isFinishing)
    other.close()
  }

  @Test
  fun backOnAndroid15FinishesTheActivity() {
    val app = TestApp()
    app.activity.onBackPressed()
    assertFalse(shadowOf(app.activity).isTaskMovedToBack)
    assertTrue(app.activity.isFinishing)
    app.close()
  }
}
