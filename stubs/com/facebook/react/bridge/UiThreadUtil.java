// Stand-in for React Native's bridge (see README, "Stand-ins"): the Android main thread.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadUtil {
  private static Handler main;

  private UiThreadUtil() {}

  /** Always queues the action on the main looper, also when called from it. */
  public static synchronized void runOnUiThread(Runnable action) {
    if (main == null || main.getLooper() != Looper.getMainLooper()) main = new Handler(Looper.getMainLooper());
    main.post(action);
  }
}
