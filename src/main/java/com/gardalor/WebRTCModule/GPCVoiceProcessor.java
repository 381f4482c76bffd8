/*
 * Applies a voice effect in place to 16-bit little-endian PCM buffers, either through one shared
 * static engine used by the static methods or through separate Engine instances. Each Engine keeps
 * per-channel circular delay lines, a write cursor and phase accumulators across calls, so
 * consecutive buffers should come from one continuous stream. setPreset resets that state only
 * when the preset actually changes. The pitch presets shift by semitones using two crossfaded read
 * heads, while robot multiplies the signal by a 70 Hz sine.
 */
package com.gardalor.WebRTCModule;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class GPCVoiceProcessor {
    private static final Engine LIVE = new Engine();

    private GPCVoiceProcessor() {
    }

    public static boolean setPreset(String preset) {
        return LIVE.setPreset(preset);
    }

    public static long process(
            ByteBuffer buffer,
            int bytesPerSample,
            int channelCount,
            int sampleRate,
            int length,
            long timestampNs) {
        return LIVE.process(buffer, bytesPerSample, channelCount, sampleRate, length, timestampNs);
    }

    public static final class Engine {
        private String preset = "none";
        private float[][] delay;
        private int cursor;
        private int rate;
        private double phase;
        private double robotPhase;

        /**
         * Names outside the five listed return false and leave the state untouched; setting the
         * current preset again keeps the delay line and phases.
         */
        public synchronized boolean setPreset(String next) {
            if (!Arrays.asList("none", "deep", "bright", "child", "robot").contains(next)) {
                return false;
            }
            if (!preset.equals(next)) {
                preset = next;
                delay = null;
                cursor = 0;
                phase = 0;
                robotPhase = 0;
            }
            return true;
        }

        public synchronized long process(
                ByteBuffer buffer,
                int bytesPerSample,
                int channelCount,
                int sampleRate,
                int length,
                long timestampNs) {
            // For invalid formats or the none preset the buffer is left exactly as passed in.
            if (buffer == null
                    || bytesPerSample != 2
                    || channelCount < 1
                    || channelCount > 8
                    || sampleRate < 8_000
                    || sampleRate > 96_000
                    || length <= 0
                    || preset.equals("none")) {
                return timestampNs;
            }

            // duplicate() leaves the caller's position and limit alone but writes go to the same
            // contents; all access below uses absolute indices.
            ByteBuffer pcm = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            int bytes = Math.min(length, pcm.capacity());
            // A trailing partial frame is left unprocessed; for example, 1,922 bytes of stereo
            // gives 480 frames, and the last 2 bytes are not touched.
            int frames = bytes / (channelCount * 2);
            // Reallocating on a rate or channel-count change discards old samples; robotPhase is
            // not reset here.
            if (delay == null || rate != sampleRate || delay.length != channelCount) {
                rate = sampleRate;
                // 60 ms plus 4 spare samples, for example 2,880 + 4 = 2,884 at 48,000 Hz, which
                // covers the 2-sample offset plus the 40 ms sweep.
                delay = new float[channelCount][(int) (sampleRate * 0.060) + 4];
                cursor = 0;
                phase = 0;
            }

            int delayLength = delay[0].length;
            double baseDelay = rate * 0.040;
            int semitones = preset.equals("deep")
                ? -5
                : preset.equals("bright") ? 4 : preset.equals("child") ? 8 : 0;
            // For example, deep gives 2^(-5/12) ≈ 0.749 and child gives 2^(8/12) ≈ 1.587.
            double pitch = Math.pow(2, semitones / 12.0);
            // Two crossfaded read heads sweep through the delay line to shift pitch.
            for (int frame = 0; frame < frames; frame++) {
                // The second head runs half a cycle behind. The raised-cosine mix is 0 when phase
                // is 0 and 1 when phase is 0.5, so each head is silent at the moment its delay
                // wraps.
                double secondPhase = (phase + 0.5) % 1;
                double mix = 0.5 - 0.5 * Math.cos(phase * Math.PI * 2);
                for (int channel = 0; channel < channelCount; channel++) {
                    int byteIndex = (frame * channelCount + channel) * 2;
                    float sample = pcm.getShort(byteIndex) / 32768f;
                    float value;
                    if (preset.equals("robot")) {
                        value = sample * (float) (0.3 + 0.7 * Math.sin(robotPhase));
                    } else {
                        delay[channel][cursor] = sample;
                        value = (float) (
                            read(channel, cursor - 2 - phase * baseDelay, delayLength) * mix
                                + read(channel, cursor - 2 - secondPhase * baseDelay, delayLength)
                                    * (1 - mix)
                        );
                    }
                    // Scaled back to 16-bit and clamped, because the interpolated sum can exceed
                    // full scale.
                    int converted = Math.round(value * 32767f);
                    pcm.putShort(
                        byteIndex,
                        (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, converted)));
                }
                cursor = (cursor + 1) % delayLength;
                // Changing the delay by (1 − pitch) per frame makes each head advance at pitch
                // samples per frame. For deep at 48 kHz that is about 0.251 / 1,920 ≈ 0.00013 per
                // frame. The double modulo keeps phase in [0, 1) when pitch > 1 makes the step
                // negative.
                phase = ((phase + (1 - pitch) / baseDelay) % 1 + 1) % 1;
                // A 70 Hz modulator, wrapped to one cycle so the value stays small over long
                // streams.
                robotPhase = (robotPhase + Math.PI * 2 * 70 / rate) % (Math.PI * 2);
            }
            return timestampNs;
        }

        // Linearly interpolated read from the circular delay line.
        private float read(int channel, double position, int length) {
            // Wraps any position into [0, length); for example, −3.25 with length 2,884 becomes
            // 2,880.75, mixing index 2,880 and 2,881 at a fraction of 0.75.
            double safe = (position % length + length) % length;
            int index = (int) safe;
            float a = delay[channel][index];
            float b = delay[channel][(index + 1) % length];
            return a + (b - a) * (float) (safe - index);
        }
    }
}
