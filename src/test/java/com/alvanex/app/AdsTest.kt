package com.alvanex.app

import android.app.Activity
import android.os.Bundle
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.qq.e.ads.rewardvideo.RewardVideoAD
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.function.Consumer

@RunWith(RobolectricTestRunner::class)
class AdsTest {
  @Test
  fun theInventoryListsBothProvidersWithTheirPinnedVersions() {
    val app = TestApp()
    val result = call { app.module<AdSdkInventoryModule>("GPCAdSdkInventory").getBundledProviders(it) }.map()
    assertEquals(false, result["enabledByDefault"])
    assertEquals(false, result["initializationAtStartup"])
    assertEquals(
      listOf(
        mapOf("provider" to "csj", "pinnedVersion" to "7.8.1.4", "bundled" to true),
        mapOf("provider" to "gdt", "pinnedVersion" to "4.712.1582", "bundled" to true),
      ),
      result["providers"],
    )
    app.close()
  }

  /** The app ids every test uses, so the ids pinned by whichever test runs first fit them all. */
  private val appIds = mapOf("csj" to "5001121", "gdt" to "1101152570")

  private fun ads(app: TestApp): RewardedAdModule {
    app.controller.windowFocusChanged(true)
    return app.module("GPCRewardedAds")
  }

  private fun RewardedAdModule.configure(
    consent: Map<String, Boolean> = mapOf("csj" to true, "gdt" to true),
    ids: Map<String, String> = appIds,
    enabled: Boolean = true,
  ) = call { configure(jsMap("enabled" to enabled, "appIds" to ids, "consent" to consent), it) }

  private fun request(provider: String, vararg changes: Pair<String, String>) = jsMap(
    *(mapOf(
      "provider" to provider, "origin" to "https://dapp.example", "placement" to "daily",
      "identityWallet" to "0x" + "ab12".repeat(10), "adUnitId" to "9010001",
      "rewardTicket" to "ticket-1", "operationId" to "0123456789abcdef".repeat(2),
    ) + changes).toList().toTypedArray(),
  )

  /** Starts a show and runs the main looper until the ad is on screen. */
  private fun RewardedAdModule.startShow(provider: String): JsPromise {
    val promise = JsPromise()
    show(request(provider), promise)
    idle()
    assertFalse(promise.settled)
    return promise
  }

  private fun JsPromise.outcome() = map()["outcome"]

  @Test
  fun aPreloadedAdIsShownUntilTheViewerDismissesIt() {
    val app = TestApp()
    val ads = ads(app)
    assertNull(ads.configure().code)
    val load = call { ads.load(request("csj"), it) }
    assertNull(load.code)
    val show = ads.startShow("csj")
    idleFor(15_000)
    assertEquals("dismissed", show.outcome())
    app.close()
  }

  @Test
  fun aRewardGrantedWhileTheAdIsOnScreenIsReportedWhenItCloses() {
    val app = TestApp()
    val ads = ads(app)
    ads.configure()
    val gdt = ads.startShow("gdt")
    RewardVideoAD.showingListener().onReward(emptyMap())
    idleFor(15_000)
    assertEquals("reward_earned", gdt.outcome())
    val csj = ads.startShow("csj")
    TTAdSdk.showingListener().onRewardArrived(true, 0, Bundle())
    idleFor(15_000)
    assertEquals("reward_earned", csj.outcome())
    app.close()
  }

  @Test
  fun aShowThatTheDriverCannotStartFailsAndFreesTheNextRequest() {
    val app = TestApp()
    val ads = ads(app)
    ads.configure()
    @Suppress("UNCHECKED_CAST")
    val drivers = RewardedAdModule::class.java.getDeclaredField("drivers")
      .apply { isAccessible = true }.get(ads) as MutableMap<String, RewardedAdModule.Driver>
    val csj = drivers.getValue("csj")
    drivers["csj"] = object : RewardedAdModule.Driver by csj {
      override fun show(activity: Activity, ad: Any, onEarned: Runnable, onClosed: Runnable, onError: Consumer<String>) =
        throw IllegalStateException("the SDK cannot present the ad")
    }
    assertEquals("adapter_error", call { ads.show(request("csj"), it) }.code)
    assertNull(call { ads.load(request("gdt"), it) }.code)
    app.close()
  }

  @Test
  fun withoutAnEnabledPolicyAndConsentARequestIsRefused() {
    val app = TestApp()
    val ads = ads(app)
    assertEquals("consent_required", call { ads.load(request("csj"), it) }.code)
    ads.configure(enabled = false)
    assertEquals("consent_required", call { ads.show(request("gdt"), it) }.code)
    ads.configure(consent = mapOf("csj" to true, "gdt" to false))
    assertEquals("consent_required", call { ads.load(request("gdt"), it) }.code)
    app.close()
  }

  @Test
  fun aRequestNeedsAValidWalletAndOperationId() {
    val app = TestApp()
    val ads = ads(app)
    ads.configure()
    for (change in listOf(
      "identityWallet" to "0x" + "ab12".repeat(9),
      "identityWallet" to "0x" + "g".repeat(40),
      "identityWallet" to "0x" + "0".repeat(40),
      "operationId" to "0123456789ABCDEF".repeat(2),
      "operationId" to "0123456789abcdef",
    )) {
      assertEquals(change.toString(), "invalid_params", call { ads.load(request("gdt", change), it) }.code)
    }
    app.close()
  }

  @Test
  fun anAppIdOnceUsedCannotBeChanged() {
    val app = TestApp()
    val ads = ads(app)
    ads.configure()
    assertNull(call { ads.load(request("gdt"), it) }.code)
    val changed = ads.configure(ids = appIds + ("gdt" to "1101152571"))
    assertEquals("invalid_policy", changed.code)
    assertEquals("consent_required", call { ads.load(request("csj"), it) }.code)
    assertEquals("invalid_policy", ads.configure(ids = appIds + ("csj" to "bad id!")).code)
    app.close()
  }
}
