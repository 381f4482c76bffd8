/*
 * Bridges a JavaScript module named GPCTuanjieScene to TuanjieSceneController: each React method
 * wraps its work in TuanjieSceneController.dispatch and settles the JS promise inside that block,
 * either itself or by passing the promise on. One identity object, owner, goes with every
 * controller call. Host lifecycle and memory callbacks reach the same controller through the same
 * dispatch path. Callbacks handed to the controller (game exit, gamepad, presentation) come back
 * as device events through emit.
 */
package com.alvanex.app

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DeviceEventManagerModule

/** 向 JS 暴露 Tuanjie 场景能力。 */
class GPCTuanjieSceneModule(
  private val context: ReactApplicationContext,
) : ReactContextBaseJavaModule(context), LifecycleEventListener, ComponentCallbacks2 {
  /**
   * A fresh object per module instance, passed as the owner argument on every controller call, so
   * all requests from this instance carry the same value.
   */
  private val owner = Any()

  /**
   * Registering in init means pause, destroy and trim callbacks arrive for the module's whole
   * life, until invalidate unregisters both.
   */
  init {
    context.addLifecycleEventListener(this)
    context.registerComponentCallbacks(this)
  }

  override fun getName(): String = "GPCTuanjieScene"

  @ReactMethod
  fun getCapabilities(promise: Promise) {
    TuanjieSceneController.dispatch {
      val available = isAvailable(context)
      // Optional flags are written only when true, so JS must read an absent key as unsupported.
      // For example, when isAvailable is false the result is just {apiVersion: 1, available:
      // false}.
      promise.resolve(Arguments.createMap().apply {
        putInt("apiVersion", 1)
        putBoolean("available", available)
        if (available && modelsArePackaged(context)) {
          putBoolean("models", true)
          // httpAssets sits inside the models check, so it is never reported without models.
          if (httpAssetsArePackaged(context)) putBoolean("httpAssets", true)
        }
        if (available && worldIsPackaged(context)) {
          putBoolean("world", true)
        }
        if (available && remoteScenesArePackaged(context)) {
          putBoolean("remoteScenes", true)
        }
        if (available) {
          putBoolean("loadingScreen", true)
          putBoolean("customLoading", true)
          // customLoadingIncognito is reported only when the loading page supports a private
          // profile and the scene is available.
          if (WalletGameLoadingPage.supportsPrivateProfile()) {
            putBoolean("customLoadingIncognito", true)
          }
        }
      })
    }
  }

  @ReactMethod
  fun loadScene(options: Dynamic?, promise: Promise) {
    // Only a map-typed Dynamic becomes params. Null, a string or any other type gives null params
    // rather than a rejection. The map is read out before recycle() below, and the Dynamic is not
    // touched afterwards.
    val params = if (options?.let { it.type == ReadableType.Map } == true) options.asMap() else null
    options?.recycle()
    TuanjieSceneController.dispatch {
      open(context, foregroundActivity(), owner, params, promise, ::emitGameExit)
    }
  }

  @ReactMethod
  fun prewarm(promise: Promise) {
    TuanjieSceneController.dispatch {
      promise.resolve(Arguments.createMap().apply {
        putBoolean("accepted", prewarm(context, foregroundActivity(), owner))
      })
    }
  }

  @ReactMethod
  fun cancelPrewarm(promise: Promise) {
    TuanjieSceneController.dispatch {
      promise.resolve(Arguments.createMap().apply {
        putBoolean("accepted", cancelPrewarm(owner))
      })
    }
  }

  /**
   * Returns null unless the current activity is MainActivity, the React context is RESUMED, and
   * the activity is neither finishing nor destroyed. Callers pass this possibly null activity
   * straight to the controller.
   */
  private fun foregroundActivity(): MainActivity? {
    val activity = context.currentActivity as? MainActivity ?: return null
    return activity.takeIf {
      context.lifecycleState == LifecycleState.RESUMED &&
        !it.isFinishing &&
        !it.isDestroyed
    }
  }

  @ReactMethod
  fun cancel(promise: Promise) {
    // Without a session id, cancel calls cancelRequest with only the owner. closeScene below
    // passes the session as well.
    TuanjieSceneController.dispatch {
      promise.resolve(Arguments.createMap().apply {
        putBoolean("accepted", cancelRequest(owner))
      })
    }
  }

  @ReactMethod
  fun closeScene(sessionId: String, promise: Promise) {
    TuanjieSceneController.dispatch {
      promise.resolve(Arguments.createMap().apply {
        putBoolean("accepted", cancelRequest(owner, sessionId))
      })
    }
  }

  @ReactMethod
  fun releaseSession(sessionId: String, promise: Promise) {
    TuanjieSceneController.dispatch {
      promise.resolve(Arguments.createMap().apply {
        putBoolean("accepted", releaseGameSession(owner, sessionId))
      })
    }
  }

  @ReactMethod
  fun showLoading(options: ReadableMap, promise: Promise) {
    TuanjieSceneController.dispatch {
      showLoadingPage(context, foregroundActivity(), owner, options, promise, ::emitGameExit)
    }
  }

  @ReactMethod
  fun hideLoading(options: ReadableMap, promise: Promise) {
    TuanjieSceneController.dispatch {
      val sessionId = options.stringValue("sessionId")
      // The map must contain exactly one key, sessionId, with a string value. For example,
      // {sessionId: "a", extra: 1} fails the key-set comparison and is rejected.
      if (sessionId == null || options.keys() != setOf("sessionId")) {
        promise.reject("-32602", "\u52a0\u8f7d\u9875\u4f1a\u8bdd\u65e0\u6548")
        return@dispatch
      }
      promise.resolve(Arguments.createMap().apply {
        putBoolean("accepted", hideLoadingPage(owner, sessionId))
      })
    }
  }

  @ReactMethod
  fun loadModel(options: ReadableMap, promise: Promise) {
    TuanjieSceneController.dispatch {
      requestModel(context, owner, TuanjieModelOperation.LOAD, options, promise)
    }
  }

  @ReactMethod
  fun playAnimation(options: ReadableMap, promise: Promise) {
    TuanjieSceneController.dispatch {
      requestModel(context, owner, TuanjieModelOperation.PLAY, options, promise)
    }
  }

  @ReactMethod
  fun removeModel(options: ReadableMap, promise: Promise) {
    TuanjieSceneController.dispatch {
      requestModel(context, owner, TuanjieModelOperation.REMOVE, options, promise)
    }
  }

  @ReactMethod
  fun worldOperation(method: String, sessionId: String, options: ReadableMap, promise: Promise) {
    TuanjieSceneController.dispatch {
      requestWorld(context, owner, method, sessionId, options, promise)
    }
  }

  /**
   * physical mirrors available, while custom also needs
   * WalletGameControllerWebView.supportsController().
   */
  @ReactMethod
  fun getControllerCapabilities(promise: Promise) {
    TuanjieSceneController.dispatch {
      val available = isAvailable(context)
      promise.resolve(Arguments.createMap().apply {
        putBoolean("available", available)
        putBoolean(
          "custom",
          available && WalletGameControllerWebView.supportsController(),
        )
        putBoolean("physical", available)
      })
    }
  }

  @ReactMethod
  fun setControllerLayout(options: ReadableMap, promise: Promise) {
    TuanjieSceneController.dispatch {
      // A RuntimeException from parsing becomes a -32602 rejection, and return@dispatch skips the
      // capability check.
      val config = try {
        WalletGameControllerConfig.fromMap(options)
      } catch (error: RuntimeException) {
        promise.reject("-32602", "\u9700\u8981\u6709\u6548\u7684\u624b\u67c4\u914d\u7f6e", error)
        return@dispatch
      }
      // A layout is accepted when the scene is available and either neither phone nor presentation
      // is Custom, or custom controllers are supported. For example, a Custom phone layout with
      // supportsController() false falls through to the 4200 rejection.
      if (
        isAvailable(context) &&
        (
          (
            config.phone !is WalletGameLayout.Custom &&
              config.presentation !is WalletGameLayout.Custom
            ) ||
            WalletGameControllerWebView.supportsController()
        )
      ) {
        configureController(
          owner,
          config,
          ::emitGamepadEvent,
          ::emitPresentationEvent,
        )
        promise.resolve(Arguments.createMap().apply { putBoolean("accepted", true) })
        return@dispatch
      }
      promise.reject(
        "4200",
        "\u5f53\u524d Wallet \u4e0d\u652f\u6301\u6240\u9009\u624b\u67c4",
      )
    }
  }

  @ReactMethod
  fun clearController(sessionId: String, promise: Promise) {
    TuanjieSceneController.dispatch {
      // Resolves accepted true whatever clearController does, so JS cannot tell from this result
      // whether anything was cleared.
      clearController(owner, sessionId)
      promise.resolve(Arguments.createMap().apply { putBoolean("accepted", true) })
    }
  }

  @ReactMethod
  fun getPresentationStatus(sessionId: String, promise: Promise) {
    TuanjieSceneController.dispatch {
      promise.resolve(presentationStatus(owner, sessionId).toMap())
    }
  }

  @ReactMethod
  fun startPresentation(sessionId: String, promise: Promise) {
    TuanjieSceneController.dispatch {
      beginPresentation(owner, sessionId, promise)
    }
  }

  @ReactMethod
  fun stopPresentation(sessionId: String, promise: Promise) {
    TuanjieSceneController.dispatch {
      finishPresentation(owner, sessionId)
      // The status is read after finishPresentation, so the promise reflects the state once the
      // stop has run.
      promise.resolve(presentationStatus(owner, sessionId).toMap())
    }
  }

  /**
   * Both are no-ops, present for the listener calls React Native's JS event emitter makes on a
   * native module; events are sent through emit regardless.
   */
  @ReactMethod fun addListener(eventName: String) = Unit
  @ReactMethod fun removeListeners(count: Double) = Unit

  override fun onHostResume() = Unit

  /**
   * Pausing tears down prewarm, loading page, pending request and controller in that order, but
   * does not release the host; onHostDestroy and invalidate do that.
   */
  override fun onHostPause() {
    TuanjieSceneController.dispatch {
      cancelPrewarm(owner)
      hideLoadingPage(owner)
      cancelRequest(owner)
      clearController(owner)
    }
  }

  override fun onHostDestroy() {
    TuanjieSceneController.dispatch { releaseHost(owner) }
  }

  override fun onLowMemory() {
    TuanjieSceneController.dispatch { trimIdleRuntime(owner) }
  }

  /**
   * Any level at or above TRIM_MEMORY_RUNNING_LOW (10) trims the idle runtime. For example,
   * TRIM_MEMORY_UI_HIDDEN (20) triggers it, while TRIM_MEMORY_RUNNING_MODERATE (5) does not.
   */
  override fun onTrimMemory(level: Int) {
    if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) onLowMemory()
  }

  override fun onConfigurationChanged(newConfig: Configuration) = Unit

  override fun invalidate() {
    // Unregistering before releaseHost keeps pause or trim callbacks from adding work after the
    // release is queued.
    context.removeLifecycleEventListener(this)
    context.unregisterComponentCallbacks(this)
    TuanjieSceneController.dispatch { releaseHost(owner) }
    super.invalidate()
  }

  private fun emitGamepadEvent(event: WritableMap) {
    emit("GPCGamepadEvent", event)
  }

  private fun emitPresentationEvent(event: WritableMap) {
    emit("GPCGamePresentationEvent", event)
  }

  private fun emitGameExit(sessionId: String) {
    emit(
      "GPCGameExitEvent",
      Arguments.createMap().apply {
        putString("sessionId", sessionId)
      },
    )
  }

  /**
   * Events are dropped silently when there is no active React instance, so a game exit that
   * happens while JS is gone is never delivered.
   */
  private fun emit(name: String, event: WritableMap) {
    if (!context.hasActiveReactInstance()) return
    context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(name, event)
  }
}
