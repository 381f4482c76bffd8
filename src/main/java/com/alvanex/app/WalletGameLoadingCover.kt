/*
 * Shows a full-screen loading cover that starts with a bundled logo and caption, then swaps in an
 * image fetched from a URL once it is downloaded and checked. show() resets the cover and hands an
 * OkHttp call to a two-thread background executor. fetchLoadingImage writes the response to a
 * temporary cache file, and decodeLoadingImage checks its start and end bytes before decoding a
 * downsampled bitmap. The result is posted back to the view thread and applied only if the
 * generation counter and visibility are unchanged. clear() hides the cover and stops pending work.
 */
package com.alvanex.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.roundToInt
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class WalletGameLoadingCover(
    context: Context,
) : FrameLayout(context) {
    /**
     * Added after the fallback in init, so once shown it draws on top of the logo and caption.
     */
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
    /**
     * Held only so clear() can cancel it; show() sets both fields after clearing.
     */
    private var download: Call? = null
    private var loading: Future<*>? = null

    // Bumped on every clear so late results from an older request are dropped.
    private var generation = 0

    /**
     * The cover starts hidden and is clickable, so while shown it consumes touches instead of
     * passing them to views beneath.
     */
    init {
        setBackgroundColor(Color.rgb(15, 15, 26))
        addView(fallback, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(custom, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        isClickable = true
        visibility = GONE
    }

    fun show(url: String?) {
        // Clearing first cancels any earlier download and bumps the generation, which is then
        // captured for this request.
        clear()
        visibility = VISIBLE
        val currentGeneration = generation
        // A null URL, or one that OkHttp's builder rejects with IllegalArgumentException, returns
        // early and leaves the cover visible with only the fallback.
        val call = try {
            url?.let {
                imageClient.newCall(Request.Builder().url(it).header("Accept", "image/png, image/jpeg").build())
            } ?: return
        } catch (e: IllegalArgumentException) { return }
        val metrics = resources.displayMetrics
        download = call
        loading = executor.submit {
            // The larger screen side is the downsampling target, so the image still has enough
            // pixels after rotation. A null result leaves the fallback in place.
            val bitmap = fetchLoadingImage(call, context.cacheDir, max(metrics.widthPixels, metrics.heightPixels)) ?: return@submit
            post {
                // The bitmap is recycled rather than shown if clear() or a newer show() ran in
                // between (the generation changed) or the cover is no longer visible.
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
        // cancel(true) interrupts the worker thread if the task is already running.
        loading?.cancel(true)
        loading = null
        custom.setImageDrawable(null)
        custom.isGone = true
        fallback.isVisible = true
        visibility = GONE
    }

    /**
     * Converts density-independent units to physical pixels, e.g. 132 at density 2.75 gives 363.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).roundToInt()
}

private val pngSignature = byteArrayOf(
    0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(),
    '\r'.code.toByte(), '\n'.code.toByte(), 0x1A, '\n'.code.toByte(),
)

private val pngEnd = byteArrayOf(
    0, 0, 0, 0,
    'I'.code.toByte(), 'E'.code.toByte(), 'N'.code.toByte(), 'D'.code.toByte(),
    0xAE.toByte(), 'B'.code.toByte(), 0x60, 0x82.toByte(),
)

/**
 * Two daemon threads, so at most two fetches run at once and none keeps the process alive.
 */
internal val executor = Executors.newFixedThreadPool(2) { runnable ->
    Thread(runnable, "WalletGameLoadingImage").apply { isDaemon = true }
}

/**
 * With redirects off, a 3xx response reaches fetchLoadingImage with a non-200 code and yields
 * null.
 */
internal val imageClient = OkHttpClient.Builder()
    .followRedirects(false)
    .connectTimeout(0, TimeUnit.MILLISECONDS)
    .readTimeout(0, TimeUnit.MILLISECONDS)
    .build()

// Downloads the image into a temporary cache file, decodes it and always removes the file.
internal fun fetchLoadingImage(
    call: Call,
    cacheDir: File,
    displaySide: Int,
): Bitmap? {
    // Declared outside the try so the finally block deletes the temp file even after a partial
    // copy, a cancel or an exception.
    var file: File? = null
    try {
        call.execute().use { response ->
            val body = response.body ?: return null
            if (response.code != 200 || call.isCanceled()) return null
            file = File.createTempFile("wallet-game-cover-", ".img", cacheDir)
            body.byteStream().use { input -> file!!.outputStream().use { output -> input.copyTo(output) } }
            // Checked again after the copy because clear() may cancel the call while the body
            // streams.
            if (call.isCanceled()) return null
            return decodeLoadingImage(file!!, displaySide)
        }
    } catch (e: IOException) { return null }
    catch (e: RuntimeException) { return null }
    finally { file?.delete() }
}

// Decodes only complete PNG or JPEG files, downsampled towards the display size.
private fun decodeLoadingImage(file: File, displaySide: Int): Bitmap? {
    val length = file.length()
    // Files shorter than the signature and trailer together are rejected. This also keeps the
    // later seek to length minus trailer size from going negative.
    if (length < pngSignature.size + pngEnd.size) return null
    val valid = RandomAccessFile(file, "r").use { reader ->
        val first = ByteArray(pngSignature.size)
        reader.readFully(first)
        when {
            first.contentEquals(pngSignature) -> {
                reader.seek(reader.length() - pngEnd.size)
                val end = ByteArray(pngEnd.size)
                reader.readFully(end)
                end.contentEquals(pngEnd)
            }
            // The JPEG branch checks three leading bytes and requires the last two bytes to match,
            // so a truncated download fails here.
            first[0] == 0xFF.toByte() && first[1] == 0xD8.toByte() && first[2] == 0xFF.toByte() -> {
                reader.seek(reader.length() - 2)
                reader.readUnsignedShort() == 0xFFD9
            }
            else -> false
        }
    }
    if (!valid) return null
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.path, bounds)
    // A bounds-only decode returns no bitmap but fills outWidth and outHeight. These stay
    // non-positive when the data cannot be read.
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
    val sourceSide = max(bounds.outWidth, bounds.outHeight)
    val options = BitmapFactory.Options()
    // inSampleSize starts at 0 and doubles while the halved size still reaches the display side.
    // For a 4000 px source and a 1080 px display: 4000/1/2 = 2000 ≥ 1080, so it becomes 2. Then
    // 4000/2/2 = 1000 < 1080, so the loop stops and decodes about 2000 px. A 1000 px source never
    // enters the loop.
    while (sourceSide / options.inSampleSize.coerceAtLeast(1) / 2 >= displaySide.coerceAtLeast(1)) {
        options.inSampleSize = options.inSampleSize.coerceAtLeast(1) * 2
    }
    return BitmapFactory.decodeFile(file.path, options)
}
