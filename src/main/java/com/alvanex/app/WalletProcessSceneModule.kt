/*
 * Connects the React Native side to a game scene running in a separate host activity, and tracks
 * at most one launch at a time. prepareMailbox starts the host activity with a ResultReceiver. The
 * scene's first report through that receiver brings its control receiver and mailbox directory,
 * and the pending promise resolves with the directory URI. startMailbox, waitForMailboxFile and
 * evaluateWalletReply check their session id against the current launch before they act. All work
 * runs on the main looper, so the shared launch field has one thread, and close clears it before
 * sending a shutdown request.
 */
package com.alvanex.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.webkit.WebView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.util.ReactFindViewUtil
import com.reactnativecommunity.webview.RNCWebViewWrapper
import java.io.File

internal class WalletProcessSceneModule(
  private val context: ReactApplicationContext,
  private val moduleName: String,
  private val hostActivity: Class<out Activity>,
) : ReactContextBaseJavaModule(context) {
  /**
   * Posted blocks and receiver callbacks all run on this main-thread handler, so launch and Launch
   * fields are touched from one thread only.
   */
  private val main = Handler(Looper.getMainLooper())
  /**
   * Holds the single active launch, or null when idle. Callbacks compare against it by identity to
   * spot stale scenes.
   */
  private var launch: Launch? = null

  override fun getName(): String {
    return moduleName
  }

  @ReactMethod
  fun getCapabilities(promise: Promise) {
    promise.resolve(Arguments.createMap().apply {
      putInt("apiVersion", 1)
      putBoolean("available", true)
      putBoolean("remoteScenes", true)
      putBoolean("world", true)
      putBoolean("httpAssets", true)
    })
  }

  @ReactMethod
  fun prepareMailbox(sessionId: String, promise: Promise) {
    main.post {
      val wallet = context.currentActivity
      // Session ids must be 1 to 128 letters, digits, underscores or hyphens, so "abc_1-2" passes
      // and "a/b" fails. A missing current activity is also rejected.
      if (wallet == null || !gameSessionPattern.matches(sessionId)) {
        promise.reject("4100", "游戏场景宿主无效")
        return@post
      }
      // A second call while a launch is pending or running is rejected, not queued.
      if (launch != null) {
        promise.reject("-32000", "原生引擎 正在退出或载入场景")
        return@post
      }
      // The launch is stored before the activity starts so later callbacks can be matched to it.
      val current = Launch(sessionId, promise, wallet)
      launch = current
      val events = object : ResultReceiver(main) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
          val control = resultData.getParcelable<ResultReceiver>(WalletGameHostMessage.CONTROL)
          // The check compares references, so a report from an earlier launch is stale even if it
          // has the same session id.
          if (this@WalletProcessSceneModule.launch != current) {
            // A stale scene reported in; tell it to shut down
            control?.send(WalletGameHostMessage.CANCEL, Bundle.EMPTY)
            return
          }
          when (resultCode) {
            // Scene is up and hands over its control receiver and mailbox root
            WalletGameHostMessage.READY -> {
              current.control = control
              // Canonicalising resolves links and ".." before the containment check. Any failure
              // gives null, which closes the launch.
              val root = try {
                resultData.getString(WalletGameHostMessage.PLAYER_ROOT)?.let { File(it).canonicalFile }
              } catch (_: Throwable) {
                null
              }
              // The trailing separator forces a real subdirectory. With data directory /d/app, the
              // root /d/app2/wallet-cocos-mailbox fails the /d/app/ prefix test.
              val parent = File(context.applicationInfo.dataDir).canonicalPath + File.separator
              if (control == null || root == null || !root.path.startsWith(parent) || root.name != WalletGameHostMessage.MAILBOX) {
                close(current)
                promise.reject("4100", "原生引擎 场景目录无效")
              } else {
                current.mailbox = root
                // startMailbox later compares the path of this file URI with the stored mailbox.
                promise.resolve(Uri.fromFile(root).toString())
              }
            }
            // Scene exited
            WalletGameHostMessage.EXITED_GAME -> {
              launch = null
              // Rejects only if no mailbox was set, meaning the prepare promise is still
              // unsettled. The exit event is emitted either way.
              if (current.mailbox == null) promise.reject("4001", "游戏已退出")
              context
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("GPCGameExitEvent", Arguments.createMap().apply { putString("sessionId", sessionId) })
            }
            // Scene could not be started
            WalletGameHostMessage.CLOSED,
            WalletGameHostMessage.FAILED,
            -> {
              launch = null
              if (current.mailbox == null) promise.reject("-32000", "无法启动 原生引擎 场景")
            }
            else -> Unit
          }
        }
      }
      try {
        // The events receiver goes through WalletGameHostMessage.remote.
        // The wallet's requested orientation travels with it.
        val intent = Intent(wallet, hostActivity).putExtra(
          WalletGameHostMessage.EVENTS,
          WalletGameHostMessage.remote(events),
        ).putExtra(WalletGameHostMessage.ORIENTATION, wallet.requestedOrientation)
        wallet.startActivity(intent)
      } catch (error: Exception) {
        // Freeing the slot lets a later prepareMailbox try again.
        launch = null
        promise.reject("-32000", "无法启动 原生引擎 场景", error)
      }
    }
  }

  @ReactMethod
  fun startMailbox(root: String, sessionId: String, promise: Promise) {
    main.post {
      if (
        launch?.sessionId != sessionId ||
        Uri.parse(root).path?.trimEnd('/') != launch?.mailbox?.path
      ) {
        promise.reject("4100", "原生引擎 场景目录无效")
      } else promise.resolve(null)
    }
  }

  @ReactMethod
  fun waitForMailboxFile(sessionId: String, filename: String, promise: Promise) {
    main.post {
      val root = launch?.mailbox
      val current = launch
      if (
        root == null ||
        current?.sessionId != sessionId ||
        !Regex("^[A-Za-z0-9_-]{1,160}/(?:ready|reply-\\d{12})\\.json$").matches(filename)
      ) {
        promise.reject("4100", "场景回复地址无效")
        return@post
      }
      val file = File(root, filename)
      // Polls every 35 ms with no timeout. It stops only when the file appears or the launch
      // changes.
      fun check() {
        if (launch != current) promise.reject("4001", "场景已关闭")
        else if (file.isFile) promise.resolve(null)
        else main.postDelayed({ check() }, 35)
      }
      check()
    }
  }

  @ReactMethod
  fun evaluateWalletReply(
    sessionId: String,
    expectedOrigin: String,
    script: String,
    promise: Promise,
  ) {
    main.post {
      val current = launch
      if (current == null || current.sessionId != sessionId) {
        promise.resolve(false)
        return@post
      }
      val expected = Uri.parse(expectedOrigin)
      // Drops the last hyphen-separated part of the session id: "abc-7" looks up
      // "wallet-game-abc", and an id without a hyphen is kept whole.
      val id = "wallet-game-${sessionId.substringBeforeLast('-')}"
      val found = ReactFindViewUtil.findView(current.wallet.window.decorView, id)
      val webView = when (found) {
        is RNCWebViewWrapper -> found.webView as? WebView
        is WebView -> found
        else -> null
      }
      val actual = webView?.url?.let(Uri::parse)
      // Requires an http or https expected origin whose scheme, case-insensitive host and
      // effective port all equal those of the web view's current URL.
      val sameOrigin = webView != null &&
        actual != null &&
        expected.scheme in listOf("http", "https") &&
        actual.scheme == expected.scheme &&
        actual.host?.equals(expected.host, true) == true &&
        port(actual) == port(expected)
      if (sameOrigin) webView?.evaluateJavascript(script, null)
      // A mismatch resolves false instead of rejecting.
      promise.resolve(sameOrigin)
    }
  }

  private fun port(uri: Uri): Int =
    if (uri.port >= 0) uri.port else if (uri.scheme == "https") 443 else 80

  @ReactMethod
  fun cancel(promise: Promise) {
    main.post {
      val current = launch
      if (current != null) {
        close(current)
        // Rejects the launch's own promise only if it was never resolved with a mailbox. The
        // caller learns whether a launch existed.
        if (current.mailbox == null) current.promise.reject("4001", "场景已关闭")
      }
      promise.resolve(Arguments.createMap().apply { putBoolean("accepted", current != null) })
    }
  }

  /**
   * Clearing launch first makes further reports from this scene stale, so they trigger another
   * shutdown request.
   */
  private fun close(current: Launch) {
    launch = null
    // Ask the scene to shut down
    current.control?.send(WalletGameHostMessage.CANCEL, Bundle.EMPTY)
  }

  @ReactMethod
  fun addListener(event: String) = Unit

  @ReactMethod
  fun removeListeners(count: Int) = Unit

  /**
   * control and mailbox stay null until the scene's first report. A non-null mailbox means the
   * prepare promise has already resolved.
   */
  private class Launch(val sessionId: String, val promise: Promise, val wallet: Activity) {
    var control: ResultReceiver? = null
    var mailbox: File? = null
  }
}
