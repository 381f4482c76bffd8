/*
 * Sets up the application process. The React host is built lazily on first access, from the
 * autolinked package list plus the app's own native packages. When the process is the
 * ":wallet_cocos" game process, onCreate and onConfigurationChanged skip all LiveKit, React Native
 * and Expo setup. In other processes, an activity-lifecycle callback counts started activities and
 * schedules a background update check when the app moves to the background.
 */
package com.alvanex.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Process
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.livekit.reactnative.LiveKitReactNative
import com.livekit.reactnative.audio.AudioType
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory
import expo.modules.updates.GPCBackgroundUpdateManager

class MainApplication : Application(), ReactApplication {
  /**
   * Evaluated once, on first access to reactHost. Packages added here are appended after the
   * autolinked ones.
   */
  override val reactHost: ReactHost by lazy {
    val packages = PackageList(this).packages
    packages.add(DAppCachePackage())
    packages.add(DAppDevicePackage())
    packages.add(AdSdkPackage())
    packages.add(MuGameDisplayPackage())
    packages.add(TuanjieScenePackage())
    packages.add(WalletGodotPackage())
    packages.addAll(walletBabylonPackages())
    packages.addAll(walletLayaPackages())
    packages.addAll(walletCocosPackages())
    packages.add(LiveRoomPictureInPicturePackage())
    packages.add(LiveRoomEffectsPackage())
    packages.add(LiveRoomWebSocketPackage())

    ExpoReactHostFactory.getDefaultReactHost(
      context = applicationContext,
      packageList = packages,
    )
  }

  override fun onCreate() {
    super.onCreate()
    // The ":wallet_cocos" process only hosts a game player, so it gets none of the setup below.
    if (isGamePlayerProcess()) return
    LiveKitReactNative.setup(this, AudioType.MediaAudioType())
    LiveRoomVideoEffects.register(this)
    // Parses "STABLE" by enum name. If that name is missing, IllegalArgumentException is caught
    // and STABLE is used directly.
    DefaultNewArchitectureEntryPoint.releaseLevel = try {
      ReleaseLevel.valueOf("stable".uppercase())
    } catch (e: IllegalArgumentException) {
      ReleaseLevel.STABLE
    }
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
    registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
      // Counts activities between onStart and onStop, across all activities of this process.
      private var started = 0

      override fun onActivityCreated(activity: Activity, state: Bundle?) = Unit
      override fun onActivityStarted(activity: Activity) { started += 1 }
      override fun onActivityResumed(activity: Activity) = Unit
      override fun onActivityPaused(activity: Activity) = Unit
      override fun onActivityStopped(activity: Activity) {
        // Clamped at zero so that a stop without a matching counted start cannot drive the count
        // negative.
        started = (started - 1).coerceAtLeast(0)
        // Fires only when the last started activity stops, and not during a configuration-change
        // restart.
        if (started == 0 && !activity.isChangingConfigurations) {
          GPCBackgroundUpdateManager.scheduleIfDue(this@MainApplication)
        }
      }
      override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
      override fun onActivityDestroyed(activity: Activity) = Unit
    })
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    if (!isGamePlayerProcess()) ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }

  private fun isGamePlayerProcess(): Boolean {
    // Android 9 and later read the name directly. Older versions search running processes for this
    // pid. A missing entry gives null, which makes the check false.
    val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) getProcessName()
    else (getSystemService(ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
      ?.firstOrNull { it.pid == Process.myPid() }?.processName
    return name == "$packageName:wallet_cocos"
  }
}
