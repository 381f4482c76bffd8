// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), which no package registry here
// serves: an image handed to a vision task. No task looks at it here, so it keeps no bitmap.
package com.google.mediapipe.framework.image;

public final class MPImage implements AutoCloseable {
  MPImage() {}

  @Override
  public void close() {}
}
