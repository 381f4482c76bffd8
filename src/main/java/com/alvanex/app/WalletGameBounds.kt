/*
 * A rectangle in unit coordinates that must lie inside the unit square and have a nonzero size.
 */
package com.alvanex.app

data class WalletGameBounds(
  val x: Double,
  val y: Double,
  val width: Double,
  val height: Double,
) {
  init {
    require(listOf(x, y, width, height).all { it.isFinite() && it in 0.0..1.0 })
    require(width > 0.0 && height > 0.0)
    // For example, x 0.6 with width 0.5 ends at 1.1 and is rejected.
    require(x + width <= 1.0 && y + height <= 1.0)
  }
}
