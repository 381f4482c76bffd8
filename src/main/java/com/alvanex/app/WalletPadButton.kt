/*
 * Draws a bold, centered touch button whose pressed state is reported through `update`. A touch
 * reports `true` on down and `false` when the same pointer lifts or the gesture is cancelled. A
 * click that does not come from touch, such as an accessibility action, reports an instant
 * press-and-release pair instead. The `touchClick` flag keeps the two paths from reporting a touch
 * release twice.
 */
package com.alvanex.app

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.widget.TextView

internal class WalletPadButton(
    context: Context,
    label: String,
    private val update: (Boolean) -> Unit,
) : TextView(context) {
    /**
     * Holds the id of the pointer that started the current press, or INVALID_POINTER_ID while the
     * button is idle; `reset` uses it to report at most one release.
     */
    private var pointer = MotionEvent.INVALID_POINTER_ID
    private var touchClick = false

    init {
        text = label
        textSize = 13f
        contentDescription = label
        gravity = Gravity.CENTER
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
        setTextColor(Color.WHITE)
        typeface = Typeface.DEFAULT_BOLD
        background = walletGameControlBackground()
        setPadding(dp(5), 0, dp(5), 0)
        setOnClickListener {
            // Touch input already reported press and release itself
            if (!touchClick) {
                update(true)
                update(false)
            }
        }
    }

    @Suppress("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Only ACTION_DOWN starts a press, so later fingers landing on the button never
                // take over the press.
                pointer = event.getPointerId(event.actionIndex)
                isPressed = true
                update(true)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP,
            -> {
                // A release from any other finger is ignored. For example, if pointer 0 pressed
                // and pointer 1 lifts, the button stays pressed.
                if (pointer == event.getPointerId(event.actionIndex)) {
                    reset()
                    touchClick = true
                    performClick()
                    touchClick = false
                }
            }
            MotionEvent.ACTION_CANCEL -> reset()
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true
    }

    /**
     * Safe to call from outside at any time: while idle it returns early, so repeated calls send
     * `false` at most once per press.
     */
    fun reset() {
        if (pointer == MotionEvent.INVALID_POINTER_ID) return
        pointer = MotionEvent.INVALID_POINTER_ID
        isPressed = false
        update(false)
    }

}
