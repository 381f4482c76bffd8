/*
 * Tracks one gamepad's connection, pressed buttons and non-neutral axes, and emits a bridge map
 * only when something actually changes. Each event carries the session, gamepad and source ids
 * plus a type. disconnect neutralizes first, so listeners receive release events before the
 * disconnect.
 */
package com.alvanex.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/** Gamepad state used by the React Native bridge. */
internal class WalletGamepad(
  private val sessionId: String,
  private val id: String,
  private val source: String,
  private val emit: (WritableMap) -> Unit
) {
  private var connected = false
  private val pressed = linkedSetOf<String>()
  /**
   * Holds only non-neutral positions; an absent key means (0, 0).
   */
  private val axes = linkedMapOf<String, Pair<Double, Double>>()

  fun connect() {
    if (connected) return
    connected = true
    event("connected")
  }

  fun disconnect() {
    if (!connected) return
    neutralize()
    connected = false
    event("disconnected")
  }

  fun neutralize() {
    // Copies are iterated because button and axis remove entries while running.
    pressed.toList().forEach { button(it, false) }
    axes.keys.toList().forEach { axis(it, 0.0, 0.0) }
  }

  fun button(button: String, isPressed: Boolean) {
    if (!connected || button !in walletGameButtons) return
    val changed = if (isPressed) pressed.add(button) else pressed.remove(button)
    if (changed) event("button") {
      putString("button", button)
      putBoolean("pressed", isPressed)
    }
  }

  fun axis(axis: String, x: Double, y: Double) {
    // Calls made while disconnected and non-finite values are dropped without an event.
    if (!connected || axis !in walletGameAxes || !x.isFinite() || !y.isFinite()) return
    val next = normalizeAxis(x) to normalizeAxis(y)
    // For example, input (0.5, 2.0) becomes (0.5, 1.0); sending it again emits nothing.
    if ((axes[axis] ?: (0.0 to 0.0)) == next) return
    if (next == 0.0 to 0.0) axes.remove(axis) else axes[axis] = next
    event("axis") {
      putString("axis", axis)
      putDouble("x", next.first)
      putDouble("y", next.second)
    }
  }

  // Maps -0.0 to 0.0 and clamps the value to [-1, 1].
  private fun normalizeAxis(value: Double) =
    if (value == 0.0) 0.0 else value.coerceIn(-1.0, 1.0)

  private fun event(type: String, fields: WritableMap.() -> Unit = {}) {
    emit(Arguments.createMap().apply {
      putString("sessionId", sessionId)
      putString("gamepadId", id)
      putString("source", source)
      putString("type", type)
      fields()
    })
  }
}
