/*
 * The on-screen pad of a Wallet layout: a stick, or a four-way pad for "dpad", on the "left" axis
 * (none for "none"), a second stick on "right" when look is on, and one button per configured
 * button with its label. Every control drives the same WalletGamepad. While presenting, the phone
 * is only the pad, so the controls are larger. reset releases every control.
 */
package com.alvanex.app

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout

internal class WalletNativeController(
  context: Context,
  layout: WalletGameLayout.Wallet,
  presenting: Boolean,
  private val gamepad: WalletGamepad,
) : FrameLayout(context) {
  private val sticks = mutableListOf<WalletStickView>()
  private val buttons = mutableListOf<WalletPadButton>()

  init {
    val stick = dp(if (presenting) 176 else 128)
    val button = dp(if (presenting) 72 else 54)
    val margin = dp(20)
    if (layout.movement != "none") {
      addStick("left", "移动摇杆", layout.movement == "dpad", stick, Gravity.BOTTOM or Gravity.START, margin)
    }
    if (layout.look) {
      addStick("right", "视角摇杆", false, stick, Gravity.BOTTOM or Gravity.END, margin)
    }
    // Buttons sit in rows of two at the bottom end, above the look stick when there is one.
    val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    layout.buttons.chunked(2).forEach { pair ->
      val row = LinearLayout(context).apply { gravity = Gravity.END }
      pair.forEach { config ->
        val view = WalletPadButton(context, config.label) { pressed -> gamepad.button(config.id, pressed) }
        buttons.add(view)
        row.addView(view, LinearLayout.LayoutParams(button, button).apply { marginStart = dp(10) })
      }
      column.addView(row, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
        topMargin = dp(10)
        gravity = Gravity.END
      })
    }
    addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END).apply {
      marginEnd = margin
      bottomMargin = if (layout.look) margin + stick + dp(12) else margin
    })
  }

  private fun addStick(axis: String, label: String, digital: Boolean, size: Int, gravity: Int, margin: Int) {
    val view = WalletStickView(context, label, digital) { x, y -> gamepad.axis(axis, x, y) }
    sticks.add(view)
    addView(view, LayoutParams(size, size, gravity).apply {
      marginStart = margin
      marginEnd = margin
      bottomMargin = margin
    })
  }

  fun reset() {
    sticks.forEach { it.reset() }
    buttons.forEach { it.reset() }
  }
}
