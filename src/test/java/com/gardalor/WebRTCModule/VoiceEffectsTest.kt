/*
 * Robolectric tests that feed synthetic 16-bit sine PCM through GPCVoiceProcessor,
 * GPCVoiceFileRenderer and ScreenAudioMixer and check the results by measured frequency, exact
 * sample equality or WAV header fields. The processor and the mixer are called without instances,
 * so their preset, switches and ring buffer carry over from one call to the next. Each test
 * therefore sets that state first: setPreset before process, and configure before mixInto. Every
 * call passes 123L as its last argument and expects it back unchanged.
 */
package com.gardalor.WebRTCModule

import android.media.MediaFormat
import android.net.Uri
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.sound.sampled.AudioSystem
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VoiceEffectsTest {
  private val context = RuntimeEnvironment.getApplication()

  /** 16-bit PCM of a sine, in the byte order given. */
  private fun sine(frames: Int, hz: Double, rate: Int, order: ByteOrder = ByteOrder.LITTLE_ENDIAN): ByteBuffer =
    ByteBuffer.allocate(frames * 2).order(order).apply {
      // Sample i is 8000·sin(2π·hz·i/rate), so at 440 Hz and 48 kHz one cycle spans about 109
      // samples.
      repeat(frames) { putShort((8000 * sin(2 * PI * hz * it / rate)).roundToInt().toShort()) }
      // Rewinding leaves the position at zero, and callers pass capacity, not position, as the
      // length.
      rewind()
    }

  /**
   * Reads by absolute index on a duplicate, so the buffer's position is untouched. The duplicate's
   * order is reset because a ByteBuffer duplicate starts big-endian.
   */
  private fun ByteBuffer.samples(): ShortArray =
    ShortArray(capacity() / 2) { duplicate().order(order()).getShort(it * 2) }

  /** Crossings of zero per second, over the second half (past the delay line's start). */
  private fun frequency(samples: ShortArray, rate: Int): Double {
    // The first half is skipped, and a sample of exactly zero counts as non-negative.
    val tail = samples.drop(samples.size / 2)
    val crossings = tail.zipWithNext().count { (a, b) -> (a < 0) != (b < 0) }
    // A sine crosses zero twice per cycle. For example, 440 crossings over a 24,000-sample tail at
    // 48 kHz give 220 cycles in 0.5 s, which is 440 Hz.
    return crossings / 2.0 * rate / tail.size
  }

  /**
   * The defaults are 16-bit mono at 48 kHz, processed over the whole buffer.
   */
  private fun process(pcm: ByteBuffer, bytesPerSample: Int = 2, channels: Int = 1, rate: Int = 48_000, length: Int = pcm.capacity()) =
    GPCVoiceProcessor.process(pcm, bytesPerSample, channels, rate, length, 123L)

  @Test
  fun aRecordingIsRenderedToAWavFileWithItsPreset() {
    val recording = Uri.fromFile(File(context.cacheDir, "take-1.m4a"))
    val pcm = sine(4_000, 440.0, 16_000)
    // 4,000 frames at 16 kHz last 250 ms, which matches KEY_DURATION in microseconds.
    val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 16_000, 1).apply { setLong(MediaFormat.KEY_DURATION, 250_000) }
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, recording), format, pcm.array())
    // A pass-through decoder, so the renderer decodes exactly the PCM that was registered.
    ShadowMediaCodec.addDecoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })

    val wav = File(Uri.parse(GPCVoiceFileRenderer.render(context, recording.toString(), "deep")).path!!)
    val bytes = wav.readBytes()
    val header = ByteBuffer.wrap(bytes, 0, 44).order(ByteOrder.LITTLE_ENDIAN)
    val text = { at: Int -> String(bytes, at, 4, Charsets.US_ASCII) }
    assertEquals(listOf("RIFF", "WAVE", "fmt ", "data"), listOf(text(0), text(8), text(12), text(36)))
    // 60 ms of 16-bit mono at 16 kHz is 1,920 bytes, expected after the recording's 8,000 bytes.
    val tail = 16_000 * 60 / 1_000 * 2
    // At offsets 20, 22, 24 and 34 the header holds format 1 (PCM), one channel, 16,000 Hz and 16
    // bits.
    assertEquals(listOf(1, 1, 16_000, 16), listOf(header.getShort(20).toInt(), header.getShort(22).toInt(), header.getInt(24), header.getShort(34).toInt()))
    assertEquals(pcm.capacity() + tail, header.getInt(40))
    assertEquals(bytes.size, 44 + header.getInt(40))
    val read = AudioSystem.getAudioFileFormat(wav)
    assertEquals(16_000f, read.format.sampleRate)
    assertEquals(1, read.format.channels)
    assertEquals(pcm.capacity() / 2 + tail / 2, read.frameLength)
    val rendered = ByteBuffer.wrap(bytes, 44, pcm.capacity()).slice().order(ByteOrder.LITTLE_ENDIAN).samples()
    // "deep" is −5 semitones: 440·2^(−5/12) ≈ 329.6 Hz, with a tolerance of 22 Hz.
    assertEquals(440 * Math.pow(2.0, -5 / 12.0), frequency(rendered, 16_000), 440 * 0.05)
  }

  @Test
  fun recordingsThatAreNotLocalAudioOrAskForAnUnknownPresetAreRefused() {
    fun refusal(uri: String, preset: String) =
      assertThrows(IllegalArgumentException::class.java) { GPCVoiceFileRenderer.render(context, uri, preset) }.message
    val video = Uri.fromFile(File(context.cacheDir, "take-2.mp4"))
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, video), MediaFormat.createVideoFormat("video/avc", 64, 64), ByteArray(64))
    assertEquals("Only local recordings are supported", refusal("https://media.example.com/take.m4a", "deep"))
    assertEquals("Only local recordings are supported", refusal("/data/take.m4a", "deep"))
    // The unknown preset is reported even for a recording with no audio track.
    assertEquals("Unknown voice effect", refusal(video.toString(), "echo"))
    assertEquals("Recording has no audio", refusal(video.toString(), "deep"))
    // No voice-effect- file may be left in the cache after a refusal.
    assertEquals(emptyList<String>(), context.cacheDir.list()!!.filter { it.startsWith("voice-effect-") })
  }

  @Test
  fun presetsChangePcmAsTheirRulesSay() {
    val input = sine(9_600, 440.0, 48_000)
    assertTrue(GPCVoiceProcessor.setPreset("none"))
    val none = sine(9_600, 440.0, 48_000)
    // With "none", the sentinel comes back and the samples stay bit-identical.
    assertEquals(123L, process(none))
    assertArrayEquals(input.samples(), none.samples())

    // An unknown preset returns false and leaves "none" in effect.
    assertFalse(GPCVoiceProcessor.setPreset("echo"))
    val stillNone = sine(9_600, 440.0, 48_000)
    process(stillNone)
    assertArrayEquals(input.samples(), stillNone.samples())

    for ((preset, semitones) in listOf("deep" to -5, "bright" to 4, "child" to 8)) {
      assertTrue(GPCVoiceProcessor.setPreset(preset))
      val shifted = sine(48_000, 440.0, 48_000)
      process(shifted)
      // "bright" should give 440·2^(4/12) ≈ 554.4 Hz and "child" 440·2^(8/12) ≈ 698.5 Hz.
      val expected = 440 * Math.pow(2.0, semitones / 12.0)
      assertEquals(preset, expected, frequency(shifted.samples(), 48_000), expected * 0.05)
    }

    assertTrue(GPCVoiceProcessor.setPreset("robot"))
    val constant = ByteBuffer.allocate(9_600).order(ByteOrder.LITTLE_ENDIAN).apply { repeat(4_800) { putShort(10_000) }; rewind() }
    process(constant)
    val robot = constant.samples()
    // 10,000/32,768·0.3·32,767 ≈ 2,999.9, which rounds to 3,000 for the first output sample.
    assertEquals((10_000 / 32768f * 0.3f * 32767f).roundToInt(), robot[0].toInt())
    // Later samples swing above 9,900 and below −3,900, so the output is not just a scaled
    // constant.
    assertTrue(robot.maxOrNull()!! > 9_900 && robot.minOrNull()!! < -3_900)
  }

  @Test
  fun pcmInAFormatTheProcessorDoesNotTakeIsLeftAlone() {
    assertTrue(GPCVoiceProcessor.setPreset("robot"))
    // Each case sits just outside what is accepted: 4-byte samples, 0 or 9 channels, 7,999 or
    // 96,001 Hz, or zero length.
    val formats = listOf(
      { pcm: ByteBuffer -> process(pcm, bytesPerSample = 4) },
      { pcm: ByteBuffer -> process(pcm, channels = 0) },
      { pcm: ByteBuffer -> process(pcm, channels = 9) },
      { pcm: ByteBuffer -> process(pcm, rate = 7_999) },
      { pcm: ByteBuffer -> process(pcm, rate = 96_001) },
      { pcm: ByteBuffer -> process(pcm, length = 0) },
    )
    for (format in formats) {
      val pcm = sine(480, 440.0, 48_000)
      assertEquals(123L, format(pcm))
      assertArrayEquals(sine(480, 440.0, 48_000).samples(), pcm.samples())
    }
    // A null buffer still returns the sentinel instead of throwing.
    assertEquals(123L, GPCVoiceProcessor.process(null, 2, 1, 48_000, 960, 123L))
  }

  /**
   * Screen samples reach the ring buffer only from AudioRecord playback capture, which cannot be
   * built here (registering its audio policy fails under Robolectric), so the test plays the
   * capture thread's part and pushes the samples itself.
   */
  @Test
  fun screenAudioIsMixedIntoTheMicrophoneOnlyWhileEnabled() {
    // The buffers are in native byte order, as handed to mixInto here.
    val order = ByteOrder.nativeOrder()
    val microphone = sine(480, 440.0, 48_000, order).samples()
    fun mix(rate: Int = 48_000) = sine(480, 440.0, 48_000, order).also {
      assertEquals(123L, ScreenAudioMixer.mixInto(it, 2, 1, rate, it.capacity(), 123L))
    }.samples()

    // Without a projection, start returns false and no capture begins.
    assertFalse(ScreenAudioMixer.start(null))
    ScreenAudioMixer.configure(false, false)
    assertArrayEquals(microphone, mix())
    ScreenAudioMixer.configure(true, true)
    assertArrayEquals(microphone, mix())
    ScreenAudioMixer.configure(true, false)
    // At 44.1 kHz the buffer is left untouched even with the microphone off.
    assertArrayEquals(microphone, mix(rate = 44_100))
    // At 48 kHz with the microphone off and the ring empty, the output is silence.
    assertArrayEquals(ShortArray(480), mix())

    // pushSampleLocked is static, so invoke is given a null receiver.
    val push = ScreenAudioMixer::class.java.getDeclaredMethod("pushSampleLocked", Short::class.javaPrimitiveType)
      .apply { isAccessible = true }
    ScreenAudioMixer.configure(true, true)
    repeat(480) { push.invoke(null, 30_000.toShort()) }
    // Each pushed 30,000 is added to the microphone sample and clamped. A microphone 0 gives
    // 30,000, and 8,000 gives 32,767.
    assertArrayEquals(ShortArray(480) { (microphone[it] + 30_000).coerceAtMost(32_767).toShort() }, mix())
    // Pushed samples are consumed once, so the next mix has nothing to add.
    assertArrayEquals(microphone, mix())
    repeat(480) { push.invoke(null, 30_000.toShort()) }
    // Disabling and then re-enabling drops the 480 samples still buffered.
    ScreenAudioMixer.configure(false, true)
    ScreenAudioMixer.configure(true, true)
    assertArrayEquals(microphone, mix())
    // The mixer's state outlives this test, so it ends disabled.
    ScreenAudioMixer.configure(false, true)
  }
}
