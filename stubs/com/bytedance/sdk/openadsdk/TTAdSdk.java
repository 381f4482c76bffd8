// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no package registry serves:
// init accepts a config with a non-blank app id, and start reports success only after that.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
  private static final TTAdManager MANAGER = new TTAdManager();
  private static volatile boolean initialized;

  private TTAdSdk() {}

  public static boolean init(Context context, TTAdConfig config) {
    String appId = config == null ? null : config.getAppId();
    initialized = appId != null && !appId.trim().isEmpty();
    return initialized;
  }

  public static void start(Callback callback) {
    boolean ready = initialized;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (ready) {
        callback.success();
      } else {
        callback.fail(-1, "init has not succeeded");
      }
    });
  }

  public static TTAdManager getAdManager() {
    return MANAGER;
  }

  /**
   * For tests: the listener of the rewarded ad now on screen, or null when none is showing or its
   * listener was released. A test grants the reward by calling it.
   */
  public static TTRewardVideoAd.RewardAdInteractionListener showingListener() {
    return TTAdManager.showingListener();
  }

  public interface Callback {
    void success();

    void fail(int code, String message);
  }
}
