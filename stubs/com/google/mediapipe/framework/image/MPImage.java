// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), which no package registry here
// serves: an image handed to a vision task.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public final class MPImage implements AutoCloseable {
  private Bitmap bitmap;

  MPImage(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  /**
   * Drops the image's reference to its bitmap; the bitmap itself stays with its owner.
   */
  @Override
  public void close() {
    bitmap = null;
  }
}
