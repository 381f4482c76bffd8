/*
 * Lets JavaScript enable or enter picture-in-picture for the live room by forwarding to
 * MainActivity on the UI thread, and lets native code push state changes back as
 * LiveRoomPictureInPictureChanged events. Each new instance stores itself in a static weak
 * reference when constructed, so emitState can reach the current bridge without a module handle.
 * invalidate clears that reference only when it still points to this instance. Calls are ignored
 * when the current activity is not MainActivity.
 */
package com.alvanex.app

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.ref.WeakReference

@ReactModule(name = LiveRoomPictureInPictureModule.NAME)
class LiveRoomPictureInPictureModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = NAME

  init {
    currentModule = WeakReference(this)
  }

  @ReactMethod
  fun setEnabled(enabled: Boolean) {
    UiThreadUtil.runOnUiThread {
      (reactContext.currentActivity as? MainActivity)
        ?.setLivePictureInPictureEnabled(enabled)
    }
  }

  @ReactMethod
  fun enter() {
    UiThreadUtil.runOnUiThread {
      (reactContext.currentActivity as? MainActivity)?.enterLivePictureInPicture()
    }
  }

  @ReactMethod
  fun addListener(eventName: String) {
    // NativeEventEmitter expects every event module to provide these methods.
  }

  @ReactMethod
  fun removeListeners(count: Double) {
    // Listener lifetime is owned by React Native; there is no native listener table to clear.
  }

  override fun invalidate() {
    // The identity check keeps an outgoing instance from clearing a newer one that has already
    // registered itself.
    if (currentModule.get() === this) {
      currentModule.clear()
    }
    super.invalidate()
  }

  companion object {
    const val NAME = "LiveRoomPictureInPicture"
    const val EVENT_NAME = "LiveRoomPictureInPictureChanged"
    private var currentModule: WeakReference<LiveRoomPictureInPictureModule> = WeakReference(null)

    fun emitState(active: Boolean) {
      // With no live module, the state change is dropped silently.
      val module = currentModule.get() ?: return
      try {
        module.reactContext
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit(EVENT_NAME, active)
      } catch (e: RuntimeException) {
        // The React bridge may no longer be attached.
      }
    }
  }
}
