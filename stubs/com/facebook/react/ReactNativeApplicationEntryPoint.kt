// Stand-in for React Native (see README, "Stand-ins"): loads React Native into the process. The real
// one loads the native libraries of Hermes and the new architecture, which this stand-in has none of.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  @JvmStatic
  fun loadReactNative(context: Context) = Unit
}
