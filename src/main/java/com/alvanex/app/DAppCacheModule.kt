/*
 * Exposes two promise-based methods to JavaScript that wipe WebView-held data for DApp pages. Both
 * run on the UI thread because they create a throwaway WebView only to reach its instance-level
 * clearing methods, then destroy it. clearNetworkCache empties just the HTTP cache. clearCache
 * also clears history, form data, web storage, saved credentials and cookies, and resolves only
 * after the asynchronous cookie removal has finished. A failure rejects with a method-specific
 * code and destroys any WebView still held.
 */
package com.alvanex.app

import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewDatabase
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = DAppCacheModule.NAME)
class DAppCacheModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = NAME

    @ReactMethod
    fun clearNetworkCache(promise: Promise) {
        // A WebView must be constructed and used on the UI thread, so the promise is settled from
        // inside this block rather than by the caller.
        UiThreadUtil.runOnUiThread {
            var webView: WebView? = null
            try {
                webView = WebView(reactContext)
                // Passing true also removes the on-disk cache files; the cache is shared by the
                // app's WebViews, so clearing it through a temporary instance affects them all.
                webView.clearCache(true)
                webView.destroy()
                promise.resolve(null)
            } catch (error: Throwable) {
                webView?.destroy()
                promise.reject("DAPP_NETWORK_CACHE_CLEAR_FAILED", "无法强制刷新 DApp", error)
            }
        }
    }

    @ReactMethod
    fun clearCache(promise: Promise) {
        UiThreadUtil.runOnUiThread {
            var webView: WebView? = null
            try {
                webView = WebView(reactContext)
                webView.clearCache(true)
                webView.clearHistory()
                webView.clearFormData()
                webView.destroy()
                // Nulling the reference after destroy keeps the catch block from destroying the
                // same WebView twice if a later step throws.
                webView = null

                WebStorage.getInstance().deleteAllData()
                WebViewDatabase.getInstance(reactContext).apply {
                    clearFormData()
                    clearHttpAuthUsernamePassword()
                    clearUsernamePassword()
                }

                val cookies = CookieManager.getInstance()
                // The promise resolves inside the removal callback so JavaScript does not continue
                // before cookies are gone; flush writes the emptied cookie store to persistent
                // storage first.
                cookies.removeAllCookies {
                    cookies.flush()
                    promise.resolve(null)
                }
            } catch (error: Throwable) {
                webView?.destroy()
                promise.reject("DAPP_CACHE_CLEAR_FAILED", "无法清除 DApp 网站数据", error)
            }
        }
    }

    companion object {
        const val NAME = "GPCDAppCache"
    }
}
