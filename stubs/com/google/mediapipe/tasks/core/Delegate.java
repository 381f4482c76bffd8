// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), which no package registry here
// serves: where a task runs its model.
package com.google.mediapipe.tasks.core;

public enum Delegate {
  CPU,
  GPU
}
