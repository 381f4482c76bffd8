// Stand-in for the GDT ad SDK (com.qq.e), which no package registry serves: one rewarded video
// ad. A load on a non-blank pos id reports it loaded and cached; showing it plays for a fixed time
// and closes, and never grants a reward by itself.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public final class RewardVideoAD {
  private static final long PLAY_TIME_MS = 15_000;
  private static volatile RewardVideoAD showing;

  private final Handler main = new Handler(Looper.getMainLooper());
  private final String posId;
  private final RewardVideoADListener listener;

  public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
    this.posId = posId;
    this.listener = listener;
  }

  public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {}

  public void loadAD() {
    if (posId == null || posId.trim().isEmpty()) {
      main.post(() -> listener.onError(new AdError(-1, "pos id is blank")));
      return;
    }
    main.post(() -> {
      listener.onADLoad();
      listener.onVideoCached();
    });
  }

  public void showAD(Activity activity) {
    showing = this;
    main.post(() -> {
      listener.onADShow();
      listener.onADExpose();
    });
    main.postDelayed(() -> {
      if (showing == this) showing = null;
      listener.onVideoComplete();
      listener.onADClose();
    }, PLAY_TIME_MS);
  }

  /**
   * For tests: the listener of the ad now on screen, or null when none is showing. A test grants
   * the reward by calling its onReward.
   */
  public static RewardVideoADListener showingListener() {
    RewardVideoAD ad = showing;
    return ad == null ? null : ad.listener;
  }
}
