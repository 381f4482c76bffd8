// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), which no package registry here
// serves: the model and delegate a task is built with.
package com.google.mediapipe.tasks.core;

import java.nio.ByteBuffer;

public final class BaseOptions {
  private final ByteBuffer modelAssetBuffer;
  private final Delegate delegate;

  private BaseOptions(Builder builder) {
    modelAssetBuffer = builder.modelAssetBuffer;
    delegate = builder.delegate;
  }

  public static Builder builder() {
    return new Builder();
  }

  public ByteBuffer modelAssetBuffer() {
    return modelAssetBuffer;
  }

  public static final class Builder {
    private ByteBuffer modelAssetBuffer;
    private Delegate delegate = Delegate.CPU;

    private Builder() {}

    public Builder setModelAssetBuffer(ByteBuffer modelAssetBuffer) {
      this.modelAssetBuffer = modelAssetBuffer;
      return this;
    }

    public Builder setDelegate(Delegate delegate) {
      this.delegate = delegate;
      return this;
    }

    public BaseOptions build() {
      return new BaseOptions(this);
    }
  }
}
