/*
 * Samples WebRTC video frames and runs a MediaPipe face landmarker on them on one background
 * thread. It publishes three normalized rectangles, for the face, eyes and mouth, that callers
 * read through geometry(). configure loads a model file and must succeed before submit does
 * anything. submit throttles frames, keeps at most one in flight, and downscales and converts it
 * before queuing detection. The landmarker, the published geometry and the pending flag are shared
 * between the caller's thread and the inference thread.
 */
package com.alvanex.app;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.mediapipe.framework.image.BitmapImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.Delegate;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker;
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarkerResult;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.webrtc.VideoFrame;

final class LiveRoomFaceLandmarker {
  /**
   * 100,000,000 ns is 100 ms, so at most about ten frames per second are sampled, measured on
   * source timestamps.
   */
  private static final long MIN_SAMPLE_INTERVAL_NS = 100_000_000L;
  private static final int INPUT_SIZE = 256;

  /**
   * Edges are clamped to 0..1 on construction, so every Rect stays inside normalized image
   * coordinates.
   */
  static final class Rect {
    final float left;
    final float top;
    final float right;
    final float bottom;

    Rect(float left, float top, float right, float bottom) {
      this.left = clamp(left);
      this.top = clamp(top);
      this.right = clamp(right);
      this.bottom = clamp(bottom);
    }

    private static float clamp(float value) {
      return Math.max(0f, Math.min(1f, value));
    }
  }

  static final class Geometry {
    final Rect face;
    final Rect eyes;
    final Rect mouth;

    Geometry(Rect face, Rect eyes, Rect mouth) {
      this.face = face;
      this.eyes = eyes;
      this.mouth = mouth;
    }
  }

  private final Context context;
  /**
   * A single daemon thread runs model creation, landmarker swaps and detections in order. As a
   * result, a landmarker is never closed while a detection on it is running.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "gpc-live-mediapipe");
    thread.setDaemon(true);
    return thread;
  });
  /**
   * True from when submit claims a frame until its detection finishes or its conversion fails;
   * frames arriving in between are dropped, not queued.
   */
  private final AtomicBoolean inferencePending = new AtomicBoolean(false);
  private final AtomicReference<Geometry> geometry = new AtomicReference<>();
  private volatile FaceLandmarker landmarker;
  private volatile String configuredModelPath = "";
  private volatile long lastSubmittedTimestampNs;
  /**
   * Read and written only inside detect, which runs on the inference thread, so it needs no
   * volatile.
   */
  private long lastInferenceTimestampMs;

  LiveRoomFaceLandmarker(Context context) {
    this.context = context.getApplicationContext();
  }

  Geometry geometry() {
    return geometry.get();
  }

  /**
   * Blocks the caller for up to 15 seconds while the model loads on the inference thread. A null,
   * blank or missing path, an empty file, a timeout or any failure returns false.
   */
  boolean configure(String modelPath) {
    String normalized = normalizeFilePath(modelPath);
    if (normalized.isEmpty()) {
      return false;
    }
    // Reusing the configured path while a landmarker exists returns at once without reloading.
    if (normalized.equals(configuredModelPath) && landmarker != null) {
      return true;
    }
    File model = new File(normalized);
    if (!model.isFile() || model.length() <= 0) {
      return false;
    }
    try {
      return executor.submit(() -> configureOnInferenceThread(model)).get(15, TimeUnit.SECONDS);
    } catch (Exception ignored) {
      return false;
    }
  }

  private boolean configureOnInferenceThread(File model) {
    // The GPU delegate is tried first, and the CPU delegate only when GPU creation fails.
    FaceLandmarker nextLandmarker = createLandmarker(model, Delegate.GPU);
    if (nextLandmarker == null) {
      nextLandmarker = createLandmarker(model, Delegate.CPU);
    }
    if (nextLandmarker == null) {
      return false;
    }
    // The new landmarker is published before the old one is closed, and geometry from the previous
    // model is cleared.
    FaceLandmarker previous = landmarker;
    landmarker = nextLandmarker;
    configuredModelPath = model.getAbsolutePath();
    geometry.set(null);
    if (previous != null) {
      previous.close();
    }
    return true;
  }

  private FaceLandmarker createLandmarker(File model, Delegate delegate) {
    try (FileInputStream stream = new FileInputStream(model);
        FileChannel channel = stream.getChannel()) {
      MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
      BaseOptions baseOptions = BaseOptions.builder()
        .setModelAssetBuffer(buffer)
        .setDelegate(delegate)
        .build();
      FaceLandmarker.FaceLandmarkerOptions options = FaceLandmarker.FaceLandmarkerOptions.builder()
        .setBaseOptions(baseOptions)
        .setRunningMode(RunningMode.VIDEO)
        .setNumFaces(1)
        .setMinFaceDetectionConfidence(0.45f)
        .setMinFacePresenceConfidence(0.45f)
        .setMinTrackingConfidence(0.45f)
        .setOutputFaceBlendshapes(false)
        .setOutputFacialTransformationMatrixes(false)
        .build();
      return FaceLandmarker.createFromOptions(context, options);
    } catch (Throwable ignored) {
      return null;
    }
  }

  void submit(VideoFrame.Buffer frameBuffer, long sourceTimestampNs) {
    FaceLandmarker activeLandmarker = landmarker;
    // The compareAndSet is evaluated last, so the pending flag is claimed only when a landmarker
    // exists and at least 100 ms of source time has passed since the last submitted frame.
    if (activeLandmarker == null
        || sourceTimestampNs - lastSubmittedTimestampNs < MIN_SAMPLE_INTERVAL_NS
        || !inferencePending.compareAndSet(false, true)) {
      return;
    }
    VideoFrame.Buffer scaled = frameBuffer.cropAndScale(
      0, 0, frameBuffer.getWidth(), frameBuffer.getHeight(), INPUT_SIZE, INPUT_SIZE);
    // The scaled buffer is released at once because only the I420 buffer goes to the executor,
    // which releases it in finally. The caller keeps ownership of frameBuffer.
    VideoFrame.I420Buffer i420 = scaled.toI420();
    scaled.release();
    // A failed conversion clears the flag here; otherwise no later frame could be submitted.
    if (i420 == null) {
      inferencePending.set(false);
      return;
    }
    lastSubmittedTimestampNs = sourceTimestampNs;
    executor.execute(() -> {
      try {
        detect(i420, sourceTimestampNs);
      } finally {
        i420.release();
        inferencePending.set(false);
      }
    });
  }

  private void detect(VideoFrame.I420Buffer frame, long sourceTimestampNs) {
    FaceLandmarker activeLandmarker = landmarker;
    if (activeLandmarker == null) {
      return;
    }
    try {
      Bitmap bitmap = i420ToBitmap(frame);
      try (MPImage image = new BitmapImageBuilder(bitmap).build()) {
        // Timestamps always rise by at least 1 ms. For example, with a previous value of 1000 and
        // a source of 1000.4 ms (1000 after integer division), 1001 is used.
        long timestampMs = Math.max(lastInferenceTimestampMs + 1L, sourceTimestampNs / 1_000_000L);
        lastInferenceTimestampMs = timestampMs;
        updateGeometry(activeLandmarker.detectForVideo(image, timestampMs));
      } finally {
        bitmap.recycle();
      }
    } catch (Throwable ignored) {
      // An inference failure must not affect the video stream.
    }
  }

  private void updateGeometry(FaceLandmarkerResult result) {
    // A missing result or no face clears the geometry, so geometry() returns null until a face is
    // found again.
    if (result == null || result.faceLandmarks().isEmpty()) {
      geometry.set(null);
      return;
    }
    List<NormalizedLandmark> landmarks = result.faceLandmarks().get(0);
    if (landmarks.size() < 292) {
      geometry.set(null);
      return;
    }

    float minX = 1f;
    float minY = 1f;
    float maxX = 0f;
    float maxY = 0f;
    for (NormalizedLandmark landmark : landmarks) {
      minX = Math.min(minX, landmark.x());
      minY = Math.min(minY, landmark.y());
      maxX = Math.max(maxX, landmark.x());
      maxY = Math.max(maxY, landmark.y());
    }
    // The face box is padded by 6% of its width on each side and 10% of its height above and
    // below. The eyes and mouth boxes use larger pads around six fixed landmarks each.
    Rect face = expand(new Rect(minX, minY, maxX, maxY), 0.06f, 0.10f);
    Rect eyes = bounds(landmarks, new int[] { 33, 133, 362, 263, 70, 300 }, 0.30f, 0.65f);
    Rect mouth = bounds(landmarks, new int[] { 13, 14, 61, 291, 78, 308 }, 0.35f, 0.90f);

    Geometry current = geometry.get();
    Geometry next = new Geometry(face, eyes, mouth);
    // The first result is taken as is, and each later one moves 42% of the way toward the new box.
    // For example, a left edge of 0.20 and a new 0.30 gives 0.20 × 0.58 + 0.30 × 0.42 = 0.242.
    geometry.set(current == null ? next : smooth(current, next, 0.42f));
  }

  private static Geometry smooth(Geometry a, Geometry b, float amount) {
    return new Geometry(
      mix(a.face, b.face, amount),
      mix(a.eyes, b.eyes, amount),
      mix(a.mouth, b.mouth, amount)
    );
  }

  private static Rect mix(Rect a, Rect b, float amount) {
    float inverse = 1f - amount;
    return new Rect(
      a.left * inverse + b.left * amount,
      a.top * inverse + b.top * amount,
      a.right * inverse + b.right * amount,
      a.bottom * inverse + b.bottom * amount
    );
  }

  private static Rect bounds(
    List<NormalizedLandmark> landmarks,
    int[] indices,
    float paddingX,
    float paddingY
  ) {
    float minX = 1f;
    float minY = 1f;
    float maxX = 0f;
    float maxY = 0f;
    for (int index : indices) {
      NormalizedLandmark landmark = landmarks.get(index);
      minX = Math.min(minX, landmark.x());
      minY = Math.min(minY, landmark.y());
      maxX = Math.max(maxX, landmark.x());
      maxY = Math.max(maxY, landmark.y());
    }
    return expand(new Rect(minX, minY, maxX, maxY), paddingX, paddingY);
  }

  private static Rect expand(Rect source, float paddingX, float paddingY) {
    // Width and height are floored at 0.01, so a collapsed box still grows. For example, a
    // zero-width box with padding 0.06 gains 0.0006 on each side.
    float width = Math.max(0.01f, source.right - source.left);
    float height = Math.max(0.01f, source.bottom - source.top);
    float dx = width * paddingX;
    float dy = height * paddingY;
    return new Rect(
      source.left - dx,
      source.top - dy,
      source.right + dx,
      source.bottom + dy
    );
  }

  /**
   * Converts the 256 by 256 I420 frame to opaque ARGB pixel by pixel, in fixed point with a +128
   * rounding term before the >> 8, and clamps each channel to 0..255.
   */
  private static Bitmap i420ToBitmap(VideoFrame.I420Buffer frame) {
    int width = frame.getWidth();
    int height = frame.getHeight();
    int[] pixels = new int[width * height];
    ByteBuffer y = frame.getDataY();
    ByteBuffer u = frame.getDataU();
    ByteBuffer v = frame.getDataV();
    for (int row = 0; row < height; row++) {
      // Row offsets use the plane strides because a row may hold more bytes than its width. Each
      // chroma sample covers a 2 by 2 block of luma, so row and column are halved.
      int yRow = row * frame.getStrideY();
      int chromaRow = row / 2;
      int uRow = chromaRow * frame.getStrideU();
      int vRow = chromaRow * frame.getStrideV();
      for (int column = 0; column < width; column++) {
        int luma = y.get(yRow + column) & 0xff;
        int chromaColumn = column / 2;
        int uValue = (u.get(uRow + chromaColumn) & 0xff) - 128;
        int vValue = (v.get(vRow + chromaColumn) & 0xff) - 128;
        int c = Math.max(0, luma - 16) * 298;
        int r = clamp((c + 409 * vValue + 128) >> 8);
        int g = clamp((c - 100 * uValue - 208 * vValue + 128) >> 8);
        int b = clamp((c + 516 * uValue + 128) >> 8);
        pixels[row * width + column] = 0xff000000 | (r << 16) | (g << 8) | b;
      }
    }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
  }

  private static int clamp(int value) {
    return Math.max(0, Math.min(255, value));
  }

  private static String normalizeFilePath(String path) {
    if (path == null) {
      return "";
    }
    String trimmed = path.trim();
    return trimmed.startsWith("file://") ? trimmed.substring("file://".length()) : trimmed;
  }
}
