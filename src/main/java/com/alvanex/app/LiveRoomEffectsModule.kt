/*
 * Turns a JavaScript configuration map into EffectConfig entries and passes them, with a model
 * path, to LiveRoomVideoEffects.configure on one dedicated background thread. It resolves with the
 * boolean that configure returns and the count of accepted effects. Entries that are not maps,
 * name an unknown renderer, or have a name failing EFFECT_NAME are skipped silently instead of
 * failing the call. Missing or null values fall back through the two ReadableMap helpers at the
 * end: empty strings, intensity and scale of 1.0, and anchor "face". Any throwable rejects with
 * LIVE_EFFECT_CONFIGURATION_FAILED.
 */
package com.alvanex.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.alvanex.app.LiveRoomVideoEffects.EffectConfig
import java.util.concurrent.Executors

/**
 * Configures the native live-room video effects.
 */
@ReactModule(name = LiveRoomEffectsModule.NAME)
class LiveRoomEffectsModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = NAME

  /**
   * Exported constants are readable synchronously from JavaScript without a bridge call.
   */
  override fun getConstants(): Map<String, Any> =
    mapOf("lutSamplingVersion" to 2)

  @ReactMethod
  fun configure(configuration: ReadableMap, promise: Promise) {
    // The single-thread executor serialises configure calls so two requests cannot run their
    // native setup at the same time.
    configurationExecutor.execute {
      try {
        val modelPath = configuration.getStringOrEmpty("modelPath")
        val effectDefinitions = configuration.getArray("effects")
        val effects = ArrayList<EffectConfig>()
        if (effectDefinitions != null) {
          for (index in 0 until effectDefinitions.size()) {
            val effect = effectDefinitions.getMap(index) ?: continue
            val name = effect.getStringOrEmpty("name")
            val rendererName = effect.getStringOrEmpty("renderer")
            val renderer = LiveRoomVideoEffects.effectForRenderer(rendererName)
            if (renderer == null || !EFFECT_NAME.matches(name)) continue
            val assetPaths = ArrayList<String>()
            val assets = effect.getArray("assetPaths")
            if (assets != null) {
              for (assetIndex in 0 until assets.size()) {
                // Null or blank asset paths are dropped after trimming; the remaining paths keep
                // their input order.
                val path = assets.getString(assetIndex)?.trim()
                if (!path.isNullOrEmpty()) assetPaths.add(path)
              }
            }
            effects.add(
              EffectConfig(
                name,
                renderer,
                effect.getDoubleOrDefault("intensity", 1.0).toFloat(),
                effect.getStringOrEmpty("anchor").ifEmpty { "face" },
                effect.getDoubleOrDefault("scale", 1.0).toFloat(),
                assetPaths
              )
            )
          }
        }
        val mediaPipeReady = LiveRoomVideoEffects.configure(
          reactContext,
          modelPath,
          effects
        )
        promise.resolve(Arguments.createMap().apply {
          putBoolean("mediaPipeReady", mediaPipeReady)
          // This counts entries that passed filtering, which can be fewer than the input array
          // length.
          putInt("registeredEffects", effects.size)
          putString("renderer", "opengl-es")
        })
      } catch (throwable: Throwable) {
        promise.reject(
          "LIVE_EFFECT_CONFIGURATION_FAILED",
          "无法准备直播特效",
          throwable
        )
      }
    }
  }

  /**
   * The thread is a daemon so the idle executor does not keep the process alive.
   */
  private val configurationExecutor = Executors.newSingleThreadExecutor { runnable ->
    Thread(runnable, "gpc-live-effect-config").apply { isDaemon = true }
  }

  companion object {
    const val NAME = "GPCLiveRoomEffects"
    // Effect names must carry the gpc_remote_ prefix followed by lowercase letters, digits, '_' or '-'.
    private val EFFECT_NAME = Regex("^gpc_remote_[a-z0-9][a-z0-9_-]{0,47}$")
  }
}

/**
 * An absent or null key yields an empty string; otherwise the value is trimmed.
 */
private fun ReadableMap.getStringOrEmpty(key: String): String =
  if (!hasKey(key) || isNull(key)) "" else getString(key)?.trim().orEmpty()

/**
 * runCatching makes a value that getDouble cannot read, such as a string, return the fallback
 * instead of throwing.
 */
private fun ReadableMap.getDoubleOrDefault(key: String, fallback: Double): Double =
  if (!hasKey(key) || isNull(key)) fallback else runCatching { getDouble(key) }.getOrDefault(fallback)
