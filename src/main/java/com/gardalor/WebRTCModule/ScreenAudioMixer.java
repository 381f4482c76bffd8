/*
 * Captures media, game and navigation playback through a MediaProjection into a mono 48 kHz ring
 * buffer, and mixes it into 16-bit PCM buffers passed to mixInto. A background thread pushes
 * captured samples into the ring while mixInto pops them, and both hold the single static LOCK
 * that guards all shared state. Every start or stop bumps a generation counter, so a thread from
 * an earlier session exits instead of writing into the current ring. configure switches mixing on
 * or off and chooses whether the incoming samples are kept or replaced by screen audio alone.
 */
package com.gardalor.WebRTCModule;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class ScreenAudioMixer {
    private static final String TAG = "ScreenAudioMixer";
    private static final int SAMPLE_RATE = 48_000;
    /**
     * 9,600 mono samples, which is 200 ms at 48 kHz.
     */
    private static final int RING_CAPACITY = SAMPLE_RATE / 5;
    private static final Object LOCK = new Object();
    private static final short[] RING = new short[RING_CAPACITY];

    private static boolean enabled;
    private static boolean includeMicrophone = true;
    private static AudioRecord playbackRecord;
    private static Thread captureThread;
    private static boolean captureRunning;
    private static int captureGeneration;
    private static int readCursor;
    private static int writeCursor;
    private static int bufferedSamples;

    private ScreenAudioMixer() {
    }

    /**
     * Disabling also empties the ring, so old screen audio is not played when mixing is turned
     * back on.
     */
    static void configure(boolean isEnabled, boolean withMicrophone) {
        synchronized (LOCK) {
            enabled = isEnabled;
            includeMicrophone = withMicrophone;
            if (!isEnabled) {
                clearBufferLocked();
            }
        }
    }

    /**
     * Playback capture needs API 29 (Q) or later; any previous session is stopped before a new one
     * begins.
     */
    static boolean start(MediaProjection projection) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || projection == null) {
            return false;
        }

        synchronized (LOCK) {
            stopLocked();
            try {
                AudioPlaybackCaptureConfiguration configuration =
                    new AudioPlaybackCaptureConfiguration.Builder(projection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                        .build();
                AudioFormat format = new AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(SAMPLE_RATE)
                    .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                    .build();
                int minimumBytes = AudioRecord.getMinBufferSize(
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
                playbackRecord = new AudioRecord.Builder()
                    .setAudioFormat(format)
                    .setBufferSizeInBytes(Math.max(minimumBytes, SAMPLE_RATE / 5 * 2))
                    .setAudioPlaybackCaptureConfig(configuration)
                    .build();
                // A record that failed to initialize is still released through stopLocked.
                if (playbackRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    stopLocked();
                    return false;
                }

                playbackRecord.startRecording();
                captureRunning = true;
                // The thread keeps this value and stops once stopLocked or a later start changes
                // captureGeneration.
                final int generation = ++captureGeneration;
                captureThread = new Thread(
                    () -> captureLoop(generation),
                    "GPCScreenAudioCapture");
                captureThread.setPriority(Thread.MAX_PRIORITY);
                captureThread.start();
                return true;
            } catch (RuntimeException error) {
                Log.w(TAG, "Unable to start playback capture", error);
                stopLocked();
                return false;
            }
        }
    }

    /**
     * The join happens outside the lock because the capture thread needs the lock to see that it
     * has been stopped. It is bounded to 250 ms and skipped when called from the capture thread
     * itself.
     */
    static void stop() {
        Thread threadToJoin;
        synchronized (LOCK) {
            threadToJoin = captureThread;
            stopLocked();
        }
        if (threadToJoin != null && threadToJoin != Thread.currentThread()) {
            try {
                threadToJoin.join(250);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag that join() cleared when it threw.
                Thread.currentThread().interrupt();
            }
        }
    }

    static long mixInto(
            ByteBuffer buffer,
            int bytesPerSample,
            int channelCount,
            int sampleRate,
            int length,
            long timestampNs) {
        // Only 16-bit buffers at exactly 48,000 Hz are mixed; any other format is returned
        // unchanged.
        if (buffer == null
                || bytesPerSample != 2
                || channelCount < 1
                || sampleRate != SAMPLE_RATE
                || length <= 0) {
            return timestampNs;
        }

        synchronized (LOCK) {
            if (!enabled) {
                return timestampNs;
            }
            ByteBuffer pcm = buffer.duplicate().order(ByteOrder.nativeOrder());
            int bytes = Math.min(length, pcm.capacity());
            int frames = bytes / (channelCount * 2);
            // Drop stale samples so screen audio lags the microphone by at most ~100 ms.
            int targetBufferedSamples = 100 * SAMPLE_RATE / 1_000;
            // Keeps only enough for this buffer plus 4,800 samples. For example, with a 480-frame
            // buffer and 6,000 queued, 720 are dropped, then 480 are consumed, leaving 4,800.
            while (bufferedSamples > frames + targetBufferedSamples) {
                popSampleLocked();
            }
            for (int frame = 0; frame < frames; frame++) {
                // When the ring runs dry, silence is used for the screen signal.
                short monoScreen = bufferedSamples > 0 ? popSampleLocked() : 0;
                for (int channel = 0; channel < channelCount; channel++) {
                    final int byteIndex = (frame * channelCount + channel) * 2;
                    // The mono screen sample is added to every channel; with includeMicrophone
                    // false the output is screen audio alone.
                    final int microphone = includeMicrophone ? pcm.getShort(byteIndex) : 0;
                    final int mixed = Math.max(
                        Short.MIN_VALUE,
                        Math.min(Short.MAX_VALUE, microphone + monoScreen));
                    pcm.putShort(byteIndex, (short) mixed);
                }
            }
        }
        return timestampNs;
    }

    private static void captureLoop(int generation) {
        // Holds 960 samples, 20 ms, per blocking read.
        short[] scratch = new short[SAMPLE_RATE / 50];
        while (true) {
            final AudioRecord record;
            synchronized (LOCK) {
                // The state is checked under the lock, but the blocking read runs outside it so
                // mixInto is not held up while capture waits.
                if (!captureRunning || generation != captureGeneration || playbackRecord == null) {
                    return;
                }
                record = playbackRecord;
            }
            int count = record.read(scratch, 0, scratch.length, AudioRecord.READ_BLOCKING);
            // Zero or an error code is retried; the loop exits only through the generation and
            // running checks.
            if (count <= 0) {
                continue;
            }
            synchronized (LOCK) {
                // Checked again because stop or a new start may have happened while the read was
                // blocked.
                if (!captureRunning || generation != captureGeneration) {
                    return;
                }
                for (int index = 0; index < count; index++) {
                    pushSampleLocked(scratch[index]);
                }
            }
        }
    }

    // When the ring is full the oldest sample is overwritten.
    private static void pushSampleLocked(short value) {
        RING[writeCursor] = value;
        writeCursor = (writeCursor + 1) % RING_CAPACITY;
        // Moving readCursor with the write keeps bufferedSamples at capacity and drops the oldest
        // sample.
        if (bufferedSamples == RING_CAPACITY) {
            readCursor = (readCursor + 1) % RING_CAPACITY;
        } else {
            bufferedSamples++;
        }
    }

    /**
     * Callers must make sure bufferedSamples > 0 first; both call sites do.
     */
    private static short popSampleLocked() {
        short value = RING[readCursor];
        readCursor = (readCursor + 1) % RING_CAPACITY;
        --bufferedSamples;
        return value;
    }

    /**
     * Only the cursors and count are reset; stale data in RING is overwritten by later pushes
     * before it can be read.
     */
    private static void clearBufferLocked() {
        readCursor = 0;
        writeCursor = 0;
        bufferedSamples = 0;
    }

    /**
     * Can be called repeatedly; when no record exists it only resets the flags, generation and
     * ring.
     */
    private static void stopLocked() {
        captureRunning = false;
        ++captureGeneration;
        AudioRecord record = playbackRecord;
        playbackRecord = null;
        captureThread = null;
        clearBufferLocked();
        if (record == null) {
            return;
        }
        try {
            // stop() is called only while recording, and its exceptions are ignored so release()
            // always follows.
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                record.stop();
            }
        } catch (RuntimeException ignored) {
        }
        record.release();
    }
}
