// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), which no package registry here
// serves: whether a vision task takes single images, video frames or a live stream.
package com.google.mediapipe.tasks.vision.core;

public enum RunningMode {
  IMAGE,
  VIDEO,
  LIVE_STREAM
}
