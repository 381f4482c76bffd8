/*
 * Starts the app under Robolectric through TestApp, then checks the React host's module names and
 * that its current React context has an active instance, and closes the app.
 */
package com.alvanex.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
  @Test
  fun theAppComesUpWithEveryPackagesModules() {
    val app = TestApp()
    // The list is compared whole, so adding, removing or reordering a module changes this
    // expectation.
    assertEquals(
      listOf(
        "GPCDAppCache", "GPCDAppDevice", "GPCAdSdkInventory", "GPCRewardedAds", "GPCMuGameDisplay",
        "GPCTuanjieScene", "GPCGodotScene", "GPCCocosScene", "LiveRoomPictureInPicture",
        "GPCLiveRoomEffects", "GPCLiveWebSocket",
      ),
      app.host.modules.map { it.name },
    )
    assertTrue(app.host.currentReactContext!!.hasActiveReactInstance())
    app.close()
  }
}
