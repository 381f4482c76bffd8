// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), which no package registry here
// serves: wraps a bitmap as an image.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public final class BitmapImageBuilder {
  public BitmapImageBuilder(Bitmap bitmap) {}

  public MPImage build() {
    return new MPImage();
  }
}
