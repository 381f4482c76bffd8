package com.alvanex.app

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.webkit.CookieManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class DAppTest {
  private val site = "https://dapp.example"

  @Test
  fun bothClearsResolveAndTheSiteDataIsGone() {
    val app = TestApp()
    val cache = app.module<DAppCacheModule>("GPCDAppCache")
    val cookies = CookieManager.getInstance()
    cookies.setCookie(site, "session=1")

    val network = call { cache.clearNetworkCache(it) }
    assertNull(network.code)
    assertEquals("session=1", cookies.getCookie(site))
    val all = call { cache.clearCache(it) }
    assertNull(all.code)
    assertNull(cookies.getCookie(site))
    app.close()
  }

  private class Gravity(val app: TestApp) {
    val module = app.module<DAppDeviceModule>("GPCDAppDevice")
    val sensors = app.activity.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    val sensor: Sensor = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY)

    fun addSensor() = shadowOf(sensors).addSensor(sensor)

    fun start(id: String, interval: Double) = call { module.startGravity(id, interval, it) }

    fun feed(timestampNs: Long, vararg values: Float) {
      val event = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
        .setTimestamp(timestampNs).build()
      shadowOf(sensors).sendSensorEventToListeners(event)
      idle()
    }

    fun events() = app.events("GPCDAppGravity")
  }

  @Test
  fun gravityReadingsReachJavaScriptThrottledByTheInterval() {
    val app = TestApp()
    val gravity = Gravity(app).apply { addSensor() }
    assertEquals(true, call { gravity.module.getCapabilities(it) }.map()["gravity"])
    assertNull(gravity.start("tilt", 100.0).code)

    val t = 1_000_000_000L
    gravity.feed(t, 0f, 9.8f, 0.5f)
    gravity.feed(t + 99_000_000, 1f, 1f, 1f) // inside the interval: dropped
    gravity.feed(t + 100_000_000, Float.NaN, 1f, 1f) // non-finite: dropped, the clock stays
    gravity.feed(t + 150_000_000, 2f, 9f, 0f)
    val events = gravity.events()
    assertEquals(listOf(0.0 to 9.8f.toDouble(), 2.0 to 9.0), events.map { it["x"] to it["y"] })
    assertTrue(events.all { it["subscriptionId"] == "tilt" && it["type"] == "gravity" })
    app.close()
  }

  @Test
  fun withoutAGravitySensorCapabilitiesSayNoAndStartIsUnavailable() {
    val app = TestApp()
    val gravity = Gravity(app)
    assertEquals(false, call { gravity.module.getCapabilities(it) }.map()["gravity"])
    assertEquals("UNAVAILABLE", gravity.start("tilt", 100.0).code)
    app.close()
  }

  @Test
  fun aSubscriptionNeedsAWholeIntervalFrom16To1000AndAnId() {
    val app = TestApp()
    val gravity = Gravity(app).apply { addSensor() }
    for ((id, interval) in listOf("a" to 15.0, "a" to 1001.0, "a" to 16.5, " " to 100.0)) {
      assertEquals("$id/$interval", "INVALID_PARAMS", gravity.start(id, interval).code)
    }
    assertNull(gravity.start("a", 16.0).code)
    assertNull(gravity.start("a", 1000.0).code)
    app.close()
  }

  @Test
  fun aSecondSubscriptionStopsTheFirst() {
    val app = TestApp()
    val gravity = Gravity(app).apply { addSensor() }
    gravity.start("first", 100.0)
    gravity.start("second", 100.0)
    gravity.feed(1_000_000_000L, 0f, 9.8f, 0f)
    assertEquals(
      listOf("first" to "stopped", "second" to "gravity"),
      gravity.events().map { it["subscriptionId"] to it["type"] },
    )
    assertEquals(1, shadowOf(gravity.sensors).listeners.size)
    app.close()
  }

  @Test
  fun pausingTheActivityStopsTheStreamAndAPausedAppCannotStartOne() {
    val app = TestApp()
    val gravity = Gravity(app).apply { addSensor() }
    gravity.start("tilt", 100.0)
    app.controller.pause()
    idle()
    assertEquals(listOf(mapOf("subscriptionId" to "tilt", "type" to "stopped")), gravity.events())
    assertTrue(shadowOf(gravity.sensors).listeners.isEmpty())
    assertEquals("NOT_ACTIVE", gravity.start("tilt", 100.0).code)
    app.close()
  }
}
