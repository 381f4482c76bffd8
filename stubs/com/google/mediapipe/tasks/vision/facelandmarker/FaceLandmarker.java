// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), which no package registry here
// serves. Nothing on this machine does face landmarking, so it answers every frame with no face.
package com.google.mediapipe.tasks.vision.facelandmarker;

import android.content.Context;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;

import java.util.Collections;

public final class FaceLandmarker {
  private FaceLandmarker() {}

  public static FaceLandmarker createFromOptions(Context context, FaceLandmarkerOptions options) {
    return new FaceLandmarker();
  }

  public FaceLandmarkerResult detectForVideo(MPImage image, long timestampMs) {
    return new FaceLandmarkerResult(Collections.emptyList());
  }

  public void close() {}

  public static final class FaceLandmarkerOptions {
    private FaceLandmarkerOptions() {}

    public static Builder builder() {
      return new Builder();
    }

    /** No face is ever found, so no option changes an answer, and none is kept. */
    public static final class Builder {
      private Builder() {}

      public Builder setBaseOptions(BaseOptions baseOptions) {
        return this;
      }

      public Builder setRunningMode(RunningMode runningMode) {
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
        return new FaceLandmarkerOptions();
      }
    }
  }
}
