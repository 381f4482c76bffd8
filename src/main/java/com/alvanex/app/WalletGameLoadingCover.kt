package com.alvanex.app

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import java.util.concurrent.Future
import kotlin.math.max
import kotlin.math.roundToInt
import okhttp3.Call
import okhttp3.Request

class WalletGameLoadingCover(
    context: Context,
) : FrameLayout(context) {
    private val custom = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
    private val fallback = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(
            ImageView(context).apply {
                setImageResource(R.drawable.splashscreen_logo)
                scaleType = ImageView.ScaleType.FIT_CENTER
                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            },
            LinearLayout.LayoutParams(dp(132), dp(132)),
        )
        addView(
            TextView(context).apply {
                text = "正在加载游戏…"
                textSize = 14f
                setTextColor(Color.rgb(209, 213, 229))
            },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = dp(14) },
        )
    }
    private var download: Call? = null
    private var loading: Future<*>? = null

    // Bumped on every clear so late results from an older request are dropped.
    private var generation = 0

    init {
        setBackgroundColor(Color.rgb(15, 15, 26))
        addView(fallback, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(custom, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        isClickable = true
        visibility = GONE
    }

    fun show(url: String?) {
        clear()
        visibility = VISIBLE
        val currentGeneration = generation
        val call = try {
            url?.let {
                imageClient.newCall(Request.Builder().url(it).header("Accept", "image/png, image/jpeg").build())
            } ?: return
        } catch (e: IllegalArgumentException) { return }
        val metrics = resources.displayMetrics
        download = call
        loading = executor.submit {
            val bitmap = fetchLoadingImage(call, context.cacheDir, max(metrics.widthPixels, metrics.heightPixels)) ?: return@submit
            post {
                if (generation != currentGeneration || visibility != VISIBLE) {
                    bitmap.recycle()
                    return@post
                }
                custom.setImageBitmap(bitmap)
                custom.contentDescription = "正在加载游戏"
                custom.isVisible = true
                fallback.isInvisible = true
            }
        }
    }

    fun clear() {
        generation++
        download?.cancel()
        download = null
        loading?.cancel(true)
        loading = null
        custom.setImageDrawable(null)
        custom.isGone = true
        fallback.isVisible = true
        visibility = GONE
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density).roundToInt()
}
