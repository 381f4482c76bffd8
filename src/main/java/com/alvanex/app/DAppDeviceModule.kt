/*
 * Streams gravity-sensor readings to JavaScript as "GPCDAppGravity" events, for one subscription
 * at a time. startGravity validates the id and interval, requires a resumed foreground activity,
 * replaces any current subscription and registers a listener on a main-looper handler. Each
 * reading is throttled and sent with x, y, z, wall-clock time and display rotation. startGravity,
 * stopGravity and the sensor callbacks all run on the main thread and share subscriptionId and
 * listener. stop() clears both and can emit a "stopped" event, which pausing or destroying the
 * host triggers so the page learns its stream ended.
 */
package com.alvanex.app

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DeviceEventManagerModule

class DAppDeviceModule(private val context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context),
    LifecycleEventListener {

    override fun getName(): String = "GPCDAppDevice"

    /**
     * The safe cast yields null when no sensor service exists; getCapabilities then reports
     * gravity as false and startGravity rejects with UNAVAILABLE.
     */
    private val sensors = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val handler = Handler(Looper.getMainLooper())
    private var subscriptionId: String? = null
    private var listener: SensorEventListener? = null

    init {
        context.addLifecycleEventListener(this)
    }

    /**
     * Empty no-ops that satisfy NativeEventEmitter on the JavaScript side; emitting does not
     * depend on them.
     */
    @ReactMethod fun addListener(eventName: String) {}
    @ReactMethod fun removeListeners(count: Double) {}

    @ReactMethod
    fun getCapabilities(promise: Promise) {
        val map = Arguments.createMap()
        map.putBoolean("gravity", sensors?.getDefaultSensor(Sensor.TYPE_GRAVITY) != null)
        promise.resolve(map)
    }

    @ReactMethod
    fun startGravity(id: String, intervalMs: Double, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            // The interval must be a whole number of milliseconds within 16 to 1000: 16.5 fails
            // because 16.5 differs from 16.0, 15 fails the lower bound, and NaN fails the equality
            // check.
            if (id.isBlank() || intervalMs != intervalMs.toInt().toDouble() ||
                intervalMs < 16 || intervalMs > 1000) {
                promise.reject("INVALID_PARAMS", "Invalid gravity subscription")
                return@runOnUiThread
            }
            if (context.lifecycleState != LifecycleState.RESUMED || context.currentActivity == null) {
                promise.reject("NOT_ACTIVE", "Gravity requires a foreground activity")
                return@runOnUiThread
            }
            val sensor = sensors?.getDefaultSensor(Sensor.TYPE_GRAVITY)
            if (sensor == null) {
                promise.reject("UNAVAILABLE", "Gravity sensor unavailable")
                return@runOnUiThread
            }
            // Any previous subscription, even one with the same id, is torn down first and
            // notified with a "stopped" event.
            stop(true)
            var lastEvent = 0L
            val nextListener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    // The id check drops late readings from a listener whose subscription was
                    // replaced or stopped before unregistration took effect.
                    if (subscriptionId != id || event.values.size < 3) return
                    // The interval is converted to nanoseconds to match event.timestamp: 100 ms
                    // becomes 100,000,000 ns, so a reading 60 ms after the last emitted one is
                    // skipped.
                    val interval = intervalMs.toLong() * 1_000_000L
                    if (lastEvent != 0L && event.timestamp - lastEvent < interval) return
                    // Non-finite readings are skipped without updating lastEvent, so the next
                    // finite reading can be emitted at once.
                    if (event.values.take(3).any { !it.isFinite() }) return
                    lastEvent = event.timestamp
                    val payload = Arguments.createMap()
                    payload.putString("subscriptionId", id)
                    payload.putString("type", "gravity")
                    payload.putDouble("x", event.values[0].toDouble())
                    payload.putDouble("y", event.values[1].toDouble())
                    payload.putDouble("z", event.values[2].toDouble())
                    // The payload uses wall-clock milliseconds, unlike the sensor's nanosecond
                    // clock used for throttling above.
                    payload.putDouble("timestamp", System.currentTimeMillis().toDouble())
                    // Display rotation is mapped to degrees; with no current activity the value is
                    // null and falls through to 0.
                    payload.putInt("rotation", when (@Suppress("DEPRECATION")
                        context.currentActivity?.windowManager?.defaultDisplay?.rotation) {
                        Surface.ROTATION_90 -> 90
                        Surface.ROTATION_180 -> 180
                        Surface.ROTATION_270 -> 270
                        else -> 0
                    })
                    emit(payload)
                }

                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
            }
            // State is set before registering so that a callback arriving immediately after
            // registration passes the id check.
            subscriptionId = id
            listener = nextListener
            try {
                // The sampling period is given in microseconds (100 ms becomes 100,000 µs). The
                // sensor treats it only as a hint, which is why onSensorChanged throttles again.
                if (sensors!!.registerListener(nextListener, sensor, (intervalMs * 1_000).toInt(), handler)) {
                    promise.resolve(null)
                } else {
                    // Failure clears state without a "stopped" event because the rejection already
                    // tells the caller.
                    stop(false)
                    promise.reject("UNAVAILABLE", "Gravity sensor registration failed")
                }
            } catch (error: Exception) {
                stop(false)
                promise.reject("GRAVITY_FAILED", error)
            }
        }
    }

    @ReactMethod
    fun stopGravity(id: String, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            // Stopping an id that is not current does nothing but still resolves.
            if (subscriptionId == id) stop(false)
            promise.resolve(null)
        }
    }

    /**
     * Resume does not restart the stream; JavaScript must call startGravity again after a pause.
     */
    override fun onHostPause() = stop(true)
    override fun onHostResume() = Unit
    override fun onHostDestroy() = stop(true)

    override fun invalidate() {
        // Unregistering is posted to the UI thread, while removal from lifecycle callbacks happens
        // immediately.
        UiThreadUtil.runOnUiThread { stop(false) }
        context.removeLifecycleEventListener(this)
        super.invalidate()
    }

    private fun emit(event: WritableMap) {
        // Events are dropped when no React instance is active.
        if (context.hasActiveReactInstance()) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("GPCDAppGravity", event)
        }
    }

    /**
     * State is cleared before unregistering so any callback still queued fails the id check in
     * onSensorChanged.
     */
    private fun stop(emitStop: Boolean) {
        val id = subscriptionId
        subscriptionId = null
        listener?.let { sensors?.unregisterListener(it) }
        listener = null
        if (emitStop && id != null) {
            val payload = Arguments.createMap()
            payload.putString("subscriptionId", id)
            payload.putString("type", "stopped")
            emit(payload)
        }
    }
}
