// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), which no package registry here
// serves: the landmarks of each face found in one frame.
package com.google.mediapipe.tasks.vision.facelandmarker;

import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;

import java.util.List;

public final class FaceLandmarkerResult {
  private final List<List<NormalizedLandmark>> faceLandmarks;

  FaceLandmarkerResult(List<List<NormalizedLandmark>> faceLandmarks) {
    this.faceLandmarks = faceLandmarks;
  }

  public List<List<NormalizedLandmark>> faceLandmarks() {
    return faceLandmarks;
  }
}
