/*
 * Draws a round exit control: a translucent dark disc with a faint outline and a white ring around
 * a white dot. All sizes scale by screen density.
 */
package com.alvanex.app

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class SceneExitButton(context: Context) : View(context) {
  companion object {
    const val HIT_SIZE = 44
    const val HIT_INSET = 4
    // Diameter of the drawn circle in dp, smaller than the HIT_SIZE touch target.
    private const val VISIBLE_SIZE = 28
  }

  private val density = resources.displayMetrics.density
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

  /**
   * Adds the button at the top end of a full-screen container, HIT_SIZE square and HIT_INSET clear
   * of the system bars and display cutout, as WalletCocosActivity places its exit button.
   */
  fun addTo(container: FrameLayout) {
    val size = (HIT_SIZE * density).toInt()
    val inset = (HIT_INSET * density).toInt()
    container.addView(this, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END))
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
      val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
      (layoutParams as FrameLayout.LayoutParams).apply {
        topMargin = bars.top + inset
        marginEnd = bars.right + inset
        this@SceneExitButton.layoutParams = this
      }
      insets
    }
  }

  override fun getAccessibilityClassName(): CharSequence = Button::class.java.name

  /**
   * Redraws on state change so the pressed or focused colour from onDraw appears immediately.
   */
  override fun drawableStateChanged() {
    super.drawableStateChanged()
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val centerX = width / 2f
    val centerY = height / 2f
    // Example: at density 2, the visible diameter of 28 dp gives a radius of 28 px.
    val radius = VISIBLE_SIZE * density / 2f

    paint.style = Paint.Style.FILL
    paint.color = if (isPressed || isFocused) {
      Color.argb(166, 55, 55, 55)
    } else {
      Color.argb(166, 20, 20, 20)
    }
    canvas.drawCircle(centerX, centerY, radius, paint)

    paint.style = Paint.Style.STROKE
    paint.strokeWidth = 1f
    paint.color = Color.argb(102, 255, 255, 255)
    // Pulling the radius in by half the 1 px stroke keeps the outline inside the disc edge.
    canvas.drawCircle(centerX, centerY, radius - 0.5f, paint)

    paint.strokeWidth = 1.125f * density
    paint.color = Color.WHITE
    // The ring's inner edge sits at 6.75 − 0.5625 = 6.1875 dp. The dot of radius 5.0625 dp
    // therefore leaves a gap of 1.125 dp.
    canvas.drawCircle(centerX, centerY, 6.75f * density, paint)
    paint.style = Paint.Style.FILL
    canvas.drawCircle(centerX, centerY, 5.0625f * density, paint)
  }
}
