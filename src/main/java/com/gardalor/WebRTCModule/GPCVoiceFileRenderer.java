/*
 * Decodes a local audio recording, runs the decoded 16-bit PCM through its own voice-effect
 * engine, and writes the result as a WAV file in the app cache, returning that file's URI. The
 * scheme and preset are checked first. Then MediaExtractor selects the first audio track, and one
 * loop both feeds compressed samples into a MediaCodec decoder and drains decoded buffers,
 * processing each in place before appending it. A 44-byte placeholder is written first and
 * overwritten with the real RIFF header once the data size is known. If any step throws, the
 * partial file is deleted.
 */
package com.gardalor.WebRTCModule;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class GPCVoiceFileRenderer {
    private GPCVoiceFileRenderer() {
    }

    /**
     * Throws IllegalArgumentException for non-file/content URIs, unknown presets, no audio track
     * or a declared duration over 61 s, and IllegalStateException for a timeout, oversized output,
     * non-16-bit decoded PCM or an out-of-range format.
     */
    static String render(Context context, String uriString, String presetID) throws Exception {
        Uri source = Uri.parse(uriString);
        String sourceScheme = source.getScheme();
        if (sourceScheme == null
            || (!ContentResolver.SCHEME_FILE.equals(sourceScheme)
                && !ContentResolver.SCHEME_CONTENT.equals(sourceScheme))) {
            throw new IllegalArgumentException("Only local recordings are supported");
        }

        // A fresh Engine per call keeps this render's delay line and phases apart from the shared
        // live engine in GPCVoiceProcessor.
        GPCVoiceProcessor.Engine processor = new GPCVoiceProcessor.Engine();
        if (!processor.setPreset(presetID)) {
            throw new IllegalArgumentException("Unknown voice effect");
        }

        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        // A random UUID in the name keeps concurrent renders from writing to the same cache file.
        File target = new File(context.getCacheDir(), "voice-effect-" + UUID.randomUUID() + ".wav");
        // Set only after the header is written, so the finally block deletes the file on every
        // earlier exit.
        boolean completed = false;
        try (RandomAccessFile output = new RandomAccessFile(target, "rw")) {
            extractor.setDataSource(context, source, null);
            MediaFormat format = null;
            for (int index = 0; index < extractor.getTrackCount(); index++) {
                MediaFormat candidate = extractor.getTrackFormat(index);
                String mimeType = candidate.getString(MediaFormat.KEY_MIME);
                // Only the first track whose MIME type starts with audio/ is used; later tracks
                // are ignored.
                if (mimeType.startsWith("audio/")) {
                    format = candidate;
                    extractor.selectTrack(index);
                    break;
                }
            }
            if (format == null) {
                throw new IllegalArgumentException("Recording has no audio");
            }
            // KEY_DURATION is in microseconds, so the limit is 61 s; if the key is absent this
            // check is skipped and only the size cap and timeout bound the work.
            if (format.containsKey(MediaFormat.KEY_DURATION)
                && format.getLong(MediaFormat.KEY_DURATION) > 61_000_000L) {
                throw new IllegalArgumentException("Recording is too long");
            }

            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();

            // Initial values from the track; an INFO_OUTPUT_FORMAT_CHANGED event below can replace
            // them with the decoder's real output format.
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            long wavDataBytes = 0;
            // Reserve space for the WAV header, written once the data size is known.
            output.write(new byte[44]);

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean inputExhausted = false;
            boolean outputExhausted = false;
            // Wall-clock limit of 60 s in nanoseconds for the whole decode loop.
            long deadline = System.nanoTime() + 60_000_000_000L;
            while (!outputExhausted) {
                if (System.nanoTime() > deadline) {
                    throw new IllegalStateException("Voice processing timed out");
                }

                if (!inputExhausted) {
                    // A 10,000 µs (10 ms) wait, so when no input buffer is free the loop still
                    // goes on to drain output.
                    int bufferIndex = decoder.dequeueInputBuffer(10_000);
                    if (bufferIndex >= 0) {
                        ByteBuffer inputBuffer = decoder.getInputBuffer(bufferIndex);
                        int size = extractor.readSampleData(inputBuffer, 0);
                        // A negative size marks the end of the track; an empty buffer flagged
                        // END_OF_STREAM is queued so the decoder later flags its final output
                        // buffer.
                        if (size < 0) {
                            decoder.queueInputBuffer(
                                bufferIndex,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputExhausted = true;
                        } else {
                            decoder.queueInputBuffer(
                                bufferIndex,
                                0,
                                size,
                                extractor.getSampleTime(),
                                0);
                            extractor.advance();
                        }
                    }
                }

                // Other negative codes, such as INFO_TRY_AGAIN_LATER, match neither branch and the
                // loop simply polls again.
                int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 10_000);
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outputFormat = decoder.getOutputFormat();
                    sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channelCount = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // When the key is absent the output is treated as 16-bit PCM.
                    if (outputFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)
                        && outputFormat.getInteger(MediaFormat.KEY_PCM_ENCODING)
                            != AudioFormat.ENCODING_PCM_16BIT) {
                        throw new IllegalStateException("Unsupported decoded PCM format");
                    }
                } else if (outputIndex >= 0) {
                    if (bufferInfo.size > 0) {
                        ByteBuffer decoded = decoder.getOutputBuffer(outputIndex);
                        // Limits the view to the valid region, and slice() then starts it at index
                        // 0 so the processor's absolute byte indices line up with the decoded
                        // samples.
                        decoded.position(bufferInfo.offset);
                        decoded.limit(bufferInfo.offset + bufferInfo.size);
                        ByteBuffer pcm = decoded.slice().order(ByteOrder.LITTLE_ENDIAN);
                        // The processor rewrites the slice's contents in place, and those bytes
                        // are then copied out.
                        processor.process(pcm, 2, channelCount, sampleRate, bufferInfo.size, 0);
                        byte[] chunk = new byte[bufferInfo.size];
                        pcm.position(0);
                        pcm.get(chunk);
                        output.write(chunk);
                        wavDataBytes += chunk.length;
                        // Cap of 25 MiB (26,214,400 bytes), checked after the write, so the file
                        // can pass the cap by one chunk before it is deleted.
                        if (wavDataBytes > 25L * 1024L * 1024L) {
                            throw new IllegalStateException("Voice file is too large");
                        }
                    }
                    // The end-of-stream flag can arrive on a buffer that also carries data, so it
                    // is read only after that data has been written.
                    outputExhausted = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    decoder.releaseOutputBuffer(outputIndex, false);
                }
            }

            // These are the same ranges Engine.process accepts; outside them the audio would have
            // passed through without the effect.
            if (wavDataBytes == 0 || channelCount < 1 || channelCount > 8
                || sampleRate < 8_000 || sampleRate > 96_000) {
                throw new IllegalStateException("Invalid recording");
            }
            // Flush the delay line with silence so the tail of the effect is kept.
            if (!"robot".equals(presetID)) {
                // The flush is 60 ms of silence, the length of the engine's delay line; at 48,000
                // Hz stereo that is 48,000·60/1,000 = 2,880 frames × 2 channels × 2 bytes = 11,520
                // bytes. The robot preset has no delay, so it needs no flush.
                final int flushSize = sampleRate * 60 / 1_000 * channelCount * 2;
                ByteBuffer tail = ByteBuffer.allocate(flushSize).order(ByteOrder.LITTLE_ENDIAN);
                processor.process(tail, 2, channelCount, sampleRate, tail.capacity(), 0);
                output.write(tail.array());
                wavDataBytes += tail.capacity();
            }

            // RIFF size is data + 36, the 44-byte header minus the 8 bytes of the RIFF id and
            // size. The fmt chunk is 16 bytes, with format 1 (PCM), byte rate = rate × channels ×
            // 2 and block align = channels × 2 for 16-bit samples.
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes(StandardCharsets.US_ASCII))
                .putInt((int) wavDataBytes + 36)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16)
                .putShort((short) 1)
                .putShort((short) channelCount)
                .putInt(sampleRate)
                .putInt(sampleRate * channelCount * 2)
                .putShort((short) (channelCount * 2))
                .putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII))
                .putInt((int) wavDataBytes);
            // Goes back to the reserved 44 bytes so the header replaces the placeholder.
            output.seek(0);
            output.write(header.array());
            completed = true;
            return Uri.fromFile(target).toString();
        } finally {
            if (decoder != null) {
                try {
                    // stop() can throw, for example if the decoder was never started, and that is
                    // ignored so release() still runs.
                    decoder.stop();
                } catch (Exception ignored) {
                }
                decoder.release();
            }
            extractor.release();
            if (!completed) {
                target.delete();
            }
        }
    }
}
