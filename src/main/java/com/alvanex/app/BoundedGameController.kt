/*
 * Places a single child view inside a sub-rectangle of this container. The container takes the
 * full size it is offered. It measures the child at exactly rect.width and rect.height times that
 * size, then lays the child out at rect.x and rect.y times its own width and height.
 */
package com.alvanex.app

import android.content.Context
import android.view.View
import android.view.ViewGroup
import kotlin.math.roundToInt

internal class BoundedGameController(
  context: Context,
  private val rect: WalletGameBounds,
  child: View,
) : ViewGroup(context) {
  init {
    addView(child, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val width = MeasureSpec.getSize(widthMeasureSpec)
    val height = MeasureSpec.getSize(heightMeasureSpec)
    getChildAt(0)?.measure(
      MeasureSpec.makeMeasureSpec((rect.width * width).roundToInt(), MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec((rect.height * height).roundToInt(), MeasureSpec.EXACTLY),
    )
    setMeasuredDimension(width, height)
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    // Example: with a container 1000 px wide and rect.x of 0.1 and rect.width of 0.5, the child
    // spans from 100 to 600.
    val childLeft = (rect.x * width).roundToInt()
    val childTop = (rect.y * height).roundToInt()
    getChildAt(0)?.layout(
      childLeft,
      childTop,
      childLeft + getChildAt(0).measuredWidth,
      childTop + getChildAt(0).measuredHeight,
    )
  }
}
