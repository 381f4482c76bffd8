// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), which no package registry here
// serves. Nothing on this machine does face landmarking, so it needs a non-empty model buffer
// and then answers every frame with no face. In VIDEO mode frame timestamps must strictly
// increase.
package com.google.mediapipe.tasks.vision.facelandmarker;

import android.content.Context;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;

import java.nio.ByteBuffer;
import java.util.Collections;

public final class FaceLandmarker {
  private final FaceLandmarkerOptions options;
  private long lastTimestampMs = Long.MIN_VALUE;
  private boolean closed;

  private FaceLandmarker(FaceLandmarkerOptions options) {
    this.options = options;
  }

  public static FaceLandmarker createFromOptions(Context context, FaceLandmarkerOptions options) {
    ByteBuffer model = options.baseOptions == null ? null : options.baseOptions.modelAssetBuffer();
    if (model == null || !model.hasRemaining()) {
      throw new IllegalArgumentException("A non-empty model asset buffer is required");
    }
    return new FaceLandmarker(options);
  }

  public FaceLandmarkerResult detectForVideo(MPImage image, long timestampMs) {
    if (closed) {
      throw new IllegalStateException("The face landmarker is closed");
    }
    if (options.runningMode != RunningMode.VIDEO) {
      throw new IllegalStateException("detectForVideo needs the VIDEO running mode");
    }
    if (timestampMs <= lastTimestampMs) {
      throw new IllegalArgumentException("Timestamps must strictly increase, got " + timestampMs
          + " after " + lastTimestampMs);
    }
    lastTimestampMs = timestampMs;
    return new FaceLandmarkerResult(Collections.emptyList());
  }

  public void close() {
    closed = true;
  }

  public static final class FaceLandmarkerOptions {
    private final BaseOptions baseOptions;
    private final RunningMode runningMode;

    private FaceLandmarkerOptions(Builder builder) {
      baseOptions = builder.baseOptions;
      runningMode = builder.runningMode;
    }

    public static Builder builder() {
      return new Builder();
    }

    /**
     * No face is ever found, so the face count, confidences and extra outputs change no answer and
     * are not kept.
     */
    public static final class Builder {
      private BaseOptions baseOptions;
      private RunningMode runningMode = RunningMode.IMAGE;

      private Builder() {}

      public Builder setBaseOptions(BaseOptions baseOptions) {
        this.baseOptions = baseOptions;
        return this;
      }

      public Builder setRunningMode(RunningMode runningMode) {
        this.runningMode = runningMode;
        return this;
      }

      public Builder setNumFaces(int numFaces) {
        return this;
      }

      public Builder setMinFaceDetectionConfidence(float confidence) {
        return this;
      }

      public Builder setMinFacePresenceConfidence(float confidence) {
        return this;
      }

      public Builder setMinTrackingConfidence(float confidence) {
        return this;
      }

      public Builder setOutputFaceBlendshapes(boolean output) {
        return this;
      }

      public Builder setOutputFacialTransformationMatrixes(boolean output) {
        return this;
      }

      public FaceLandmarkerOptions build() {
        return new FaceLandmarkerOptions(this);
      }
    }
  }
}
