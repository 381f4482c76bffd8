// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), which no package registry here
// serves: a landmark point in normalized [0,1] image coordinates. No face is ever found here, so
// none is made.
package com.google.mediapipe.tasks.components.containers;

public abstract class NormalizedLandmark {
  public abstract float x();

  public abstract float y();
}
