// Stand-in for React Native's bridge (see README, "Stand-ins"): base of the app's native modules.
package com.facebook.react.bridge;

import android.app.Activity;
import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext reactContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  public final ReactApplicationContext getReactApplicationContext() {
    return reactContext;
  }

  protected final Activity getCurrentActivity() {
    return reactContext.getCurrentActivity();
  }

  /** Values that JavaScript reads once when the module loads. */
  public Map<String, Object> getConstants() {
    return null;
  }

  @Override
  public void invalidate() {}
}
