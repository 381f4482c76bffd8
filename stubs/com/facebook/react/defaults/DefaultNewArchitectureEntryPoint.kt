// Stand-in for React Native (see README, "Stand-ins"): the new architecture's settings.
package com.facebook.react.defaults

import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  @JvmStatic
  var releaseLevel: ReleaseLevel = ReleaseLevel.STABLE

  /** The new renderer is on in every release level. */
  @JvmStatic
  val fabricEnabled: Boolean
    get() = true
}
