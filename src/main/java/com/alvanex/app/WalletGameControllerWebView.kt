/*
 * Hosts a game page in a transparent WebView locked to one origin and turns string messages posted
 * by that page into gamepad button and axis calls. The constructor registers an origin-restricted
 * message listener and injects a bridge script, at document start when supported or after load
 * otherwise. It also installs a client that blocks main-frame navigation away from the origin.
 * Input is accepted only from onPageFinished until the next onPageStarted, and main-frame errors
 * or renderer loss go to failed. dispose removes the listener and script and destroys the view,
 * and the disposed flag silences every later callback.
 */
package com.alvanex.app

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.ScriptHandler
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import org.json.JSONArray

@SuppressLint("SetJavaScriptEnabled")
internal class WalletGameControllerWebView(
  context: Context,
  private val origin: String,
  private val gamepad: WalletGamepad,
  private val failed: (WalletGameControllerWebView) -> Unit
) : WebView(context) {
  /**
   * Set only by dispose and never cleared, so nothing reaches gamepad or failed after teardown.
   */
  private var disposed = false
  /**
   * Stays false from each page start until onPageFinished confirms that both the finished URL and
   * the view's current URL are at the origin.
   */
  private var acceptsInput = false
  /**
   * Null when document-start scripts are unsupported, which tells onPageFinished to inject the
   * bridge itself.
   */
  private var script: ScriptHandler? = null

  init {
    setBackgroundColor(Color.TRANSPARENT)
    overScrollMode = OVER_SCROLL_NEVER
    isHorizontalScrollBarEnabled = false
    isVerticalScrollBarEnabled = false
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.allowFileAccess = false
    settings.allowContentAccess = false
    settings.javaScriptCanOpenWindowsAutomatically = false
    settings.setSupportMultipleWindows(false)
    settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
    // The same single origin limits both the listener and the injected script, so pages from other
    // origins never get the bridge object.
    val origins = setOf(origin)
    WebViewCompat.addWebMessageListener(this, BRIDGE_NAME, origins) {
      view, message, source, isMainFrame, _ ->
      if (disposed || !acceptsInput || !isMainFrame || gameOrigin(source.toString()) != origin) return@addWebMessageListener
      // The view's current URL is checked as well, so a message that arrives after a navigation is
      // dropped. Only string payloads are parsed.
      if (gameOrigin(view.url.orEmpty()) != origin ||
        message.type != WebMessageCompat.TYPE_STRING) return@addWebMessageListener
      message.data?.let(::handleInput)
    }
    if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
      script = WebViewCompat.addDocumentStartJavaScript(this, BRIDGE_SCRIPT, origins)
    }
    webViewClient = object : WebViewClient() {
      // Returning true cancels the load, and only main-frame requests leaving the origin are
      // cancelled. Subframe and same-origin requests proceed.
      override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        request.isForMainFrame && gameOrigin(request.url.toString()) != this@WalletGameControllerWebView.origin

      override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // Input is cut off and the gamepad neutralized before the new document runs, so input from
        // the previous page ends at the page change.
        if (disposed) return
        acceptsInput = false
        gamepad.neutralize()
        if (gameOrigin(url) != this@WalletGameControllerWebView.origin) {
          view.stopLoading()
          failed(this@WalletGameControllerWebView)
        }
      }

      override fun onPageFinished(view: WebView, url: String) {
        if (disposed || gameOrigin(url) != this@WalletGameControllerWebView.origin ||
          gameOrigin(view.url.orEmpty()) != this@WalletGameControllerWebView.origin) return
        acceptsInput = true
        // The script's own guard prevents a second definition if the bridge already exists.
        if (script == null) {
          view.evaluateJavascript(BRIDGE_SCRIPT, null)
        }
      }

      override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Only main-frame failures are reported. Subresource errors are ignored.
        if (request.isForMainFrame && !disposed) failed(this@WalletGameControllerWebView)
      }

      override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        response: WebResourceResponse
      ) {
        if (request.isForMainFrame && !disposed) failed(this@WalletGameControllerWebView)
      }

      override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        if (!disposed) failed(this@WalletGameControllerWebView)
        // Returning true marks the renderer loss as handled by the app.
        return true
      }
    }
  }

  fun dispose() {
    if (disposed) return
    disposed = true
    acceptsInput = false
    // The script and listener are removed before destroy, because the view cannot be used after
    // it.
    script?.remove()
    script = null
    WebViewCompat.removeWebMessageListener(this, BRIDGE_NAME)
    stopLoading()
    destroy()
  }

  private fun handleInput(raw: String) {
    // Payloads over 256 characters are ignored before JSON parsing.
    if (raw.length > 256) return
    val message = runCatching { JSONArray(raw) }.getOrNull() ?: return
    val id = message.opt(1) as? String ?: return
    // Unknown types and wrong lengths are ignored. For example, ["axis","left",1,-0.5] calls
    // gamepad.axis("left", 1.0, -0.5).
    when (message.opt(0)) {
      "button" -> if (message.length() == 3) {
        val pressed = message.opt(2) as? Boolean ?: return
        gamepad.button(id, pressed)
      }
      "axis" -> if (message.length() == 4) {
        val x = message.opt(2) as? Number ?: return
        val y = message.opt(3) as? Number ?: return
        gamepad.axis(id, x.toDouble(), y.toDouble())
      }
    }
  }

  companion object {
    private const val BRIDGE_NAME = "__gpcAndroidGameController"
    /**
     * Runs only in the top window and only once, and only when the bridge object exists. It
     * defines a frozen gpcGameController and then fires gpcGameControllerReady for page code that
     * loaded earlier.
     */
    private const val BRIDGE_SCRIPT = """
      (function () {
        if (window !== window.top || window.gpcGameController || !window.__gpcAndroidGameController) return;
        var bridge = window.__gpcAndroidGameController;
        Object.defineProperty(window, 'gpcGameController', {value: Object.freeze({
          button: function (id, pressed) { bridge.postMessage(JSON.stringify(['button', id, pressed])); },
          axis: function (id, x, y) { bridge.postMessage(JSON.stringify(['axis', id, x, y])); }
        })});
        window.dispatchEvent(new Event('gpcGameControllerReady'));
      })()
    """

    /**
     * Callers should check this before construction, since the constructor calls
     * addWebMessageListener unconditionally.
     */
    fun supportsController(): Boolean =
      WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)
  }
}
