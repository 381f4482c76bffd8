/*
 * Tracks input devices that report gamepad or joystick sources, creating one WalletGamepad tagged
 * "physical-<deviceId>" per device and connecting or disconnecting it as devices come and go. The
 * owner must forward KeyEvents to `handleKey` and MotionEvents to `handleMotion`; both return
 * false for events they do not consume, such as those from untracked devices. Each device's Pad
 * merges d-pad keys, the hat axis and the left stick into one "left" axis. It also merges digital
 * and analog l2/r2 into a single button state. `dispose` stops listening and disconnects every
 * pad.
 */
package com.alvanex.app

import android.content.Context
import android.hardware.input.InputManager
import android.os.Handler
import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import com.facebook.react.bridge.WritableMap

class WalletPhysicalGamepads(
    context: Context,
    val sessionId: String,
    private val emit: (WritableMap) -> Unit,
) : InputManager.InputDeviceListener {
    /**
     * Construction fails with an exception if no InputManager service is available.
     */
    private val manager = requireNotNull(context.getSystemService(InputManager::class.java))
    private val pads = mutableMapOf<Int, Pad>()
    /**
     * Cleared by `dispose`, so add and change callbacks arriving afterwards do nothing.
     */
    private var listening = true

    init {
        manager.registerInputDeviceListener(this, Handler(Looper.getMainLooper()))
        // Devices already attached at construction are adopted here; the `containsKey` check in
        // `onInputDeviceAdded` stops a later callback from adding the same id twice.
        manager.inputDeviceIds.forEach(::onInputDeviceAdded)
    }

    override fun onInputDeviceAdded(deviceId: Int) {
        if (!listening || pads.containsKey(deviceId)) return
        val device = manager.getInputDevice(deviceId) ?: return
        if (!device.isGamepad()) return
        val gamepad = WalletGamepad(sessionId, "physical-$deviceId", "physical", emit)
        pads[deviceId] = Pad(gamepad)
        gamepad.connect()
    }

    override fun onInputDeviceChanged(deviceId: Int) {
        if (!listening) return
        // If the device still counts as a gamepad, it is added (a no-op when already tracked). If
        // it is gone or no longer a gamepad, it is removed.
        manager.getInputDevice(deviceId)?.takeIf { it.isGamepad() }?.let { onInputDeviceAdded(deviceId) }
            ?: onInputDeviceRemoved(deviceId)
    }

    override fun onInputDeviceRemoved(deviceId: Int) {
        // Removing an untracked id returns null, so nothing is disconnected.
        pads.remove(deviceId)?.input?.disconnect()
    }

    fun handleKey(event: KeyEvent): Boolean {
        val pad = pads[event.deviceId] ?: return false
        // Any other action, such as ACTION_MULTIPLE, is left unconsumed.
        val pressed = when (event.action) {
            KeyEvent.ACTION_DOWN -> true
            KeyEvent.ACTION_UP -> false
            else -> return false
        }
        // Direction keys are never sent as buttons; they only change the held set and recompute
        // the left axis.
        if (event.keyCode in directions) {
            if (pressed) pad.directions.add(event.keyCode) else pad.directions.remove(event.keyCode)
            pad.updateLeft()
            return true
        }
        val button = buttonIds[event.keyCode] ?: return false
        pad.keyButton(button, pressed)
        return true
    }

    fun handleMotion(event: MotionEvent): Boolean {
        val pad = pads[event.deviceId] ?: return false
        if (!event.isFromSource(InputDevice.SOURCE_JOYSTICK) || event.actionMasked != MotionEvent.ACTION_MOVE) return false
        val device = event.device ?: return false
        // Y is negated so that up is positive. For example, a stick pushed fully up reads AXIS_Y
        // −1.0 and is stored as 1.0.
        pad.left = sample(device, event, MotionEvent.AXIS_X) to -sample(device, event, MotionEvent.AXIS_Y)
        pad.hat = sample(device, event, MotionEvent.AXIS_HAT_X) to -sample(device, event, MotionEvent.AXIS_HAT_Y)
        pad.updateLeft()
        // Each axis falls back to its second id when the device has no range for the first, so
        // either Z/RZ or RX/RY layouts drive the right stick.
        pad.input.axis(
            "right",
            sample(device, event, MotionEvent.AXIS_Z, MotionEvent.AXIS_RX),
            -sample(device, event, MotionEvent.AXIS_RZ, MotionEvent.AXIS_RY),
        )
        // The analog trigger becomes digital at 0.5: a reading of 0.49 counts as released and 0.5
        // as pressed.
        pad.trigger("l2", sample(device, event, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_BRAKE) >= .5)
        pad.trigger("r2", sample(device, event, MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_GAS) >= .5)
        return true
    }

    /**
     * Clears held state on every pad without disconnecting any of them.
     */
    fun neutralize() = pads.values.forEach { it.neutralize() }

    fun dispose() {
        listening = false
        manager.unregisterInputDeviceListener(this)
        // The keys are copied first because `onInputDeviceRemoved` removes entries from `pads`
        // during the loop.
        pads.keys.toList().forEach(::onInputDeviceRemoved)
    }

    private class Pad(val input: WalletGamepad) {
        val directions = mutableSetOf<Int>()
        /**
         * Key presses and analog trigger presses are kept apart, so l2/r2 stays down while either
         * source holds it. For example, releasing the L2 key while the trigger reads 0.8 still
         * reports `true`.
         */
        val keys = mutableSetOf<String>()
        val triggers = mutableSetOf<String>()
        var left = 0.0 to 0.0
        var hat = 0.0 to 0.0

        private fun pressed(code: Int) = if (code in directions) 1.0 else 0.0

        fun updateLeft() {
            val keyX = pressed(KeyEvent.KEYCODE_DPAD_RIGHT) - pressed(KeyEvent.KEYCODE_DPAD_LEFT)
            val keyY = pressed(KeyEvent.KEYCODE_DPAD_UP) - pressed(KeyEvent.KEYCODE_DPAD_DOWN)
            // Held d-pad keys win, then a non-centred hat, then the stick. Holding right and up
            // gives (1.0, 1.0), while holding left and right together cancels to 0.0.
            val selected = when {
                directions.isNotEmpty() -> keyX to keyY
                hat.first == 0.0 && hat.second == 0.0 -> left
                else -> hat
            }
            input.axis("left", selected.first, selected.second)
        }

        fun keyButton(button: String, pressed: Boolean) {
            if (pressed) keys.add(button) else keys.remove(button)
            input.button(button, button in keys || button in triggers)
        }

        fun trigger(button: String, pressed: Boolean) {
            if (pressed) triggers.add(button) else triggers.remove(button)
            input.button(button, button in keys || button in triggers)
        }

        fun neutralize() {
            directions.clear()
            keys.clear()
            triggers.clear()
            left = 0.0 to 0.0
            hat = 0.0 to 0.0
            input.neutralize()
        }
    }

    companion object {
        private val directions = setOf(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN)
        private val buttonIds = mapOf(
            KeyEvent.KEYCODE_BUTTON_A to "a",
            KeyEvent.KEYCODE_BUTTON_B to "b",
            KeyEvent.KEYCODE_BUTTON_X to "x",
            KeyEvent.KEYCODE_BUTTON_Y to "y",
            KeyEvent.KEYCODE_BUTTON_L1 to "l1",
            KeyEvent.KEYCODE_BUTTON_R1 to "r1",
            KeyEvent.KEYCODE_BUTTON_L2 to "l2",
            KeyEvent.KEYCODE_BUTTON_R2 to "r2",
        )

        private fun InputDevice.isGamepad() =
            supportsSource(InputDevice.SOURCE_GAMEPAD) ||
                supportsSource(InputDevice.SOURCE_JOYSTICK)

        // Reads the first axis the device reports, treating values inside its flat zone as zero
        private fun sample(device: InputDevice, event: MotionEvent, vararg axes: Int): Double {
            axes.forEach { axis ->
                val range = device.getMotionRange(axis, event.source) ?: device.getMotionRange(axis) ?: return@forEach
                val value = event.getAxisValue(axis)
                return if (kotlin.math.abs(value) <= range.flat) 0.0 else value.toDouble()
            }
            // When none of the axes has a range, the reading is 0.0.
            return 0.0
        }
    }
}
