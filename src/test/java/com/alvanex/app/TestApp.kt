/*
 * Test helpers: the app started under Robolectric as the program joins it (MainApplication's
 * reactHost, MainActivity through create, start and resume), JavaScript's side of the bridge
 * (events from the device event emitter, promises), and the main looper.
 */
package com.alvanex.app

import android.content.Context
import android.hardware.input.InputManager
import android.os.Looper
import android.view.InputDevice
import com.facebook.react.ReactHost
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInputDevice
import org.robolectric.util.ReflectionHelpers

/** A JavaScript promise: settled once, with a value or a code and message. */
class JsPromise : Promise {
  @Volatile var settled = false
    private set
  @Volatile var value: Any? = null
    private set
  @Volatile var code: String? = null
    private set
  @Volatile var message: String? = null
    private set

  override fun resolve(value: Any?) = settle(value, null, null)
  override fun reject(code: String, message: String) = settle(null, code, message)
  override fun reject(code: String, throwable: Throwable?) = settle(null, code, throwable?.message)
  override fun reject(code: String, message: String, throwable: Throwable?) = settle(null, code, message)

  @Synchronized
  private fun settle(value: Any?, code: String?, message: String?) {
    check(!settled) { "A promise was settled twice" }
    this.value = value
    this.code = code
    this.message = message
    settled = true
  }

  /** The resolved value as a plain map (bridge maps become HashMaps). */
  @Suppress("UNCHECKED_CAST")
  fun map(): Map<String, Any?> = (value as WritableMap).toHashMap()
}

class TestApp {
  val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  val activity: MainActivity get() = controller.get()
  val host: ReactHost = (activity.application as MainApplication).reactHost
  val events = CopyOnWriteArrayList<Pair<String, Any?>>()

  init {
    host.currentReactContext!!.addDeviceEventListener { name, data -> events.add(name to data) }
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> module(name: String): T = host.getModule(name) as T

  /** The payloads of the events of this name, as plain maps. */
  fun events(name: String): List<Map<String, Any?>> =
    events.filter { it.first == name }.map { (it.second as WritableMap).toHashMap() }

  fun close() {
    host.destroy()
    idle()
  }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper until the promise settles, also waiting for the app's own threads. */
fun JsPromise.await(): JsPromise {
  val deadline = System.currentTimeMillis() + 10_000
  while (!settled && System.currentTimeMillis() < deadline) {
    idle()
    if (!settled) Thread.sleep(5)
  }
  check(settled) { "The promise did not settle" }
  return this
}

fun call(action: (JsPromise) -> Unit): JsPromise = JsPromise().also(action).await()

/** Connects a physical gamepad with this device id, as a person plugs one in; once is enough. */
fun connectGamepad(context: Context, id: Int) {
  val inputs = context.getSystemService(InputManager::class.java)
  if (inputs.getInputDevice(id) != null) return
  val pad = ShadowInputDevice.makeInputDeviceNamed("gamepad-$id")
  ReflectionHelpers.setField(pad, "mId", id)
  ReflectionHelpers.setField(pad, "mSources", InputDevice.SOURCE_GAMEPAD)
  shadowOf(inputs).addInputDevice(pad)
}

fun jsMap(vararg entries: Pair<String, Any?>): WritableMap = Arguments.makeNativeMap(mapOf(*entries))
