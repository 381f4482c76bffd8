/*
 * Small view helpers for the controls: dp-to-pixel conversion and a shared pill-shaped background
 * with separate pressed and normal colors.
 */
@file:JvmName("WalletGameControllerOverlayKt")

package com.alvanex.app

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import kotlin.math.roundToInt

/**
 * Scales by display density and rounds, e.g. 8 at density 2.625 gives 21 pixels.
 */
internal fun View.dp(value: Int) = (value * resources.displayMetrics.density).roundToInt()

internal fun walletGameControlBackground(): GradientDrawable = GradientDrawable().apply {
  shape = GradientDrawable.RECTANGLE
  // A radius far larger than any control makes both ends fully round.
  cornerRadius = 1000f
  color = ColorStateList(
    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
    intArrayOf(Color.argb(242, 63, 115, 145), Color.argb(214, 29, 41, 55))
  )
  setStroke(1, Color.argb(218, 173, 202, 217))
}
