/*
 * Runs a block on the Android main thread through React Native's UiThreadUtil.
 */
package com.alvanex.app

import com.facebook.react.bridge.UiThreadUtil

private object UiThread {
  fun run(action: () -> Unit) = UiThreadUtil.runOnUiThread { action() }
}
