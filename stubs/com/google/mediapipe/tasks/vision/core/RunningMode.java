// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), which no package registry here
// serves: how a vision task takes its input; the app runs it on video frames.
package com.google.mediapipe.tasks.vision.core;

public enum RunningMode {
  VIDEO
}
