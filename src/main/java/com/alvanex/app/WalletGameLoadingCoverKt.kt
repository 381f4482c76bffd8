@file:JvmName("WalletGameLoadingCoverKt")

package com.alvanex.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.max
import okhttp3.Call
import okhttp3.OkHttpClient

private val pngSignature = byteArrayOf(
    0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(),
    '\r'.code.toByte(), '\n'.code.toByte(), 0x1A, '\n'.code.toByte(),
)

private val pngEnd = byteArrayOf(
    0, 0, 0, 0,
    'I'.code.toByte(), 'E'.code.toByte(), 'N'.code.toByte(), 'D'.code.toByte(),
    0xAE.toByte(), 'B'.code.toByte(), 0x60, 0x82.toByte(),
)

internal val executor = Executors.newFixedThreadPool(2) { runnable ->
    Thread(runnable, "WalletGameLoadingImage").apply { isDaemon = true }
}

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
    var file: File? = null
    try {
        call.execute().use { response ->
            val body = response.body ?: return null
            if (response.code != 200 || call.isCanceled()) return null
            file = File.createTempFile("wallet-game-cover-", ".img", cacheDir)
            body.byteStream().use { input -> file!!.outputStream().use { output -> input.copyTo(output) } }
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
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
    val sourceSide = max(bounds.outWidth, bounds.outHeight)
    val options = BitmapFactory.Options()
    while (sourceSide / options.inSampleSize.coerceAtLeast(1) / 2 >= displaySide.coerceAtLeast(1)) {
        options.inSampleSize = options.inSampleSize.coerceAtLeast(1) * 2
    }
    return BitmapFactory.decodeFile(file.path, options)
}
