// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), which no package registry here
// serves: the model and delegate a task is built with. No model runs here, so neither is kept.
package com.google.mediapipe.tasks.core;

import java.nio.ByteBuffer;

public final class BaseOptions {
  private BaseOptions() {}

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private Builder() {}

    public Builder setModelAssetBuffer(ByteBuffer modelAssetBuffer) {
      return this;
    }

    public Builder setDelegate(Delegate delegate) {
      return this;
    }

    public BaseOptions build() {
      return new BaseOptions();
    }
  }
}
