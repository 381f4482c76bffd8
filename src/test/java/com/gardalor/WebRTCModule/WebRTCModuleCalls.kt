/*
 * The WebRTC module's part for the start (see README, "Start"): its calls into the voice effects,
 * on 16-bit PCM read from a WAV file and written back as a WAV beside it, and a recording rendered
 * through the device's decoder (Robolectric's MediaExtractor and MediaCodec, as VoiceEffectsTest
 * registers it).
 */
package com.gardalor.WebRTCModule

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.ByteBuffer
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

internal object WebRTCModuleCalls {
  /** setPreset, then process over the whole recording; returns whether the preset was taken and the WAV written. */
  fun process(preset: String, wav: File): Pair<Boolean, File> {
    val accepted = GPCVoiceProcessor.setPreset(preset)
    return accepted to transform(wav, preset) { pcm, channels, rate ->
      GPCVoiceProcessor.process(pcm, 2, channels, rate, pcm.capacity(), 0L)
    }
  }

  /** configure, then mixInto the recording as microphone PCM; returns the WAV written. */
  fun mix(enabled: Boolean, withMicrophone: Boolean, wav: File): File {
    ScreenAudioMixer.configure(enabled, withMicrophone)
    return transform(wav, "mixed") { pcm, channels, rate ->
      ScreenAudioMixer.mixInto(pcm, 2, channels, rate, pcm.capacity(), 0L)
    }
  }

  /**
   * Registers the recording's PCM with the device's extractor and a decoder, then renders it;
   * returns the rendered file's path in the app's cache and its copy beside the recording.
   */
  fun render(context: Context, preset: String, wav: File): Pair<String, File> {
    val recording = Uri.fromFile(wav)
    AudioSystem.getAudioInputStream(wav).use { input ->
      val pcm = input.readAllBytes()
      val format = MediaFormat.createAudioFormat("audio/raw", input.format.sampleRate.toInt(), input.format.channels)
      ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, recording), format, pcm)
    }
    ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })
    val rendered = File(Uri.parse(GPCVoiceFileRenderer.render(context, recording.toString(), preset)).path!!)
    return rendered.path to rendered.copyTo(File(wav.absoluteFile.parentFile, "${wav.nameWithoutExtension}-$preset-rendered.wav"), true)
  }

  private fun transform(wav: File, suffix: String, call: (ByteBuffer, Int, Int) -> Unit): File {
    val target = File(wav.absoluteFile.parentFile, "${wav.nameWithoutExtension}-$suffix.wav")
    AudioSystem.getAudioInputStream(wav).use { input ->
      require(input.format.sampleSizeInBits == 16 && !input.format.isBigEndian) { "Only 16-bit little-endian PCM" }
      val pcm = input.readAllBytes()
      call(ByteBuffer.wrap(pcm), input.format.channels, input.format.sampleRate.toInt())
      val frames = (pcm.size / input.format.frameSize).toLong()
      AudioSystem.write(AudioInputStream(ByteArrayInputStream(pcm), input.format, frames), AudioFileFormat.Type.WAVE, target)
    }
    return target
  }
}
