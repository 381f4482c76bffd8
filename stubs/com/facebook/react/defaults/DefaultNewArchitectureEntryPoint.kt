// Stand-in for React Native (see README, "Stand-ins"): the new architecture's settings.
package com.facebook.react.defaults

import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  /** Only the stable level exists here, so the level set is not kept. */
  @JvmStatic
  var releaseLevel: ReleaseLevel
    get() = ReleaseLevel.STABLE
    set(value) {}

  /** The new renderer is on in every release level. */
  @JvmStatic
  val fabricEnabled: Boolean
    get() = true
}
