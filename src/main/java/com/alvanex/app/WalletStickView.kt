/*
 * Draws an analog stick or a four-way pad and turns one tracked finger into an (x, y) pair, with y
 * pointing up, passed to update. onTouchEvent follows a single pointer id and move stores and
 * reports the position. reset centres the knob and reports (0, 0) once, and onDraw offsets the
 * knob by the stored values.
 */
package com.alvanex.app

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sign

internal class WalletStickView(
  context: Context,
  label: String,
  private val digital: Boolean,
  private val update: (Double, Double) -> Unit,
) : View(context) {
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  /**
   * INVALID_POINTER_ID means idle, which also makes reset a no-op.
   */
  private var pointer = MotionEvent.INVALID_POINTER_ID
  private var x = 0f
  private var y = 0f

  init {
    contentDescription = if (digital) "方向键" else label
    isClickable = true
  }

  override fun onDraw(canvas: Canvas) {
    val cx = width / 2f
    val cy = height / 2f
    val radius = min(cx, cy) - 2f
    val travel = radius * .56f
    paint.style = Paint.Style.FILL
    paint.color = Color.argb(214, 29, 41, 55)
    if (digital) {
      val arm = radius * .32f
      canvas.drawRoundRect(cx - arm, cy - radius, cx + arm, cy + radius, arm / 2, arm / 2, paint)
      canvas.drawRoundRect(cx - radius, cy - arm, cx + radius, cy + arm, arm / 2, arm / 2, paint)
    } else {
      canvas.drawCircle(cx, cy, radius, paint)
      paint.style = Paint.Style.STROKE
      paint.strokeWidth = dp(1).toFloat()
      paint.color = Color.argb(218, 173, 202, 217)
      canvas.drawCircle(cx, cy, radius, paint)
    }
    paint.style = Paint.Style.FILL
    paint.color = Color.argb(235, 121, 165, 190)
    // y is subtracted because the stored value is positive upward.
    canvas.drawCircle(cx + x * travel, cy - y * travel, radius * .28f, paint)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        pointer = event.getPointerId(event.actionIndex)
        move(event, event.actionIndex)
      }
      // Events without the tracked pointer give index -1 and are ignored.
      MotionEvent.ACTION_MOVE -> event.findPointerIndex(pointer).takeIf { it >= 0 }?.let {
        move(event, it)
      }
      MotionEvent.ACTION_UP,
      MotionEvent.ACTION_POINTER_UP,
      -> if (pointer == event.getPointerId(event.actionIndex)) {
        reset()
        performClick()
      }
      MotionEvent.ACTION_CANCEL -> reset()
    }
    return true
  }

  override fun performClick(): Boolean {
    return super.performClick()
  }

  private fun move(event: MotionEvent, index: Int) {
    // Full deflection is 0.28 of the smaller side, so a 200 px view gives 56 px. The floor of 1
    // avoids dividing by zero.
    val travel = (min(width, height) * .28f).coerceAtLeast(1f)
    val rawX = (event.getX(index) - width / 2f) / travel
    val rawY = (height / 2f - event.getY(index)) / travel
    // Dividing by a length of at least 1 keeps analog output in the unit circle: raw (2, 0)
    // becomes (1, 0), while (0.3, 0.4) is unchanged.
    val length = hypot(rawX, rawY).coerceAtLeast(1f)
    x = if (digital) direction(rawX) else rawX / length
    y = if (digital) direction(rawY) else rawY / length
    update(x.toDouble(), y.toDouble())
    invalidate()
  }

  private fun direction(value: Float): Float =
    when {
      // Each axis has a 0.28 dead zone and otherwise snaps to ±1, so diagonals give (1, 1).
      abs(value) < .28f -> 0f
      else -> sign(value)
    }

  fun reset() {
    if (pointer == MotionEvent.INVALID_POINTER_ID) return
    pointer = MotionEvent.INVALID_POINTER_ID
    x = 0f
    y = 0f
    update(0.0, 0.0)
    invalidate()
  }
}
