// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no package registry serves:
// hands out ad loaders. A load gives one rewarded ad for a non-blank code id; showing it plays
// for a fixed time and closes, and never grants a reward by itself.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class TTAdManager {
  private static final long PLAY_TIME_MS = 15_000;

  private static volatile RewardVideo showing;

  TTAdManager() {}

  public TTAdNative createAdNative(Activity activity) {
    return new TTAdNative() {
      @Override
      public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        String codeId = slot.getCodeId();
        if (codeId == null || codeId.trim().isEmpty()) {
          main.post(() -> listener.onError(-1, "code id is blank"));
          return;
        }
        RewardVideo ad = new RewardVideo();
        main.post(() -> listener.onRewardVideoAdLoad(ad));
      }
    };
  }

  static TTRewardVideoAd.RewardAdInteractionListener showingListener() {
    RewardVideo ad = showing;
    return ad == null ? null : ad.listener;
  }

  private static final class RewardVideo implements TTRewardVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile RewardAdInteractionListener listener;

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
      this.listener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
      showing = this;
      main.post(() -> {
        RewardAdInteractionListener current = listener;
        if (current != null) current.onAdShow();
      });
      main.postDelayed(() -> {
        if (showing == this) showing = null;
        RewardAdInteractionListener current = listener;
        if (current != null) current.onVideoComplete();
        // The complete callback may have released the ad, so the listener is read again.
        current = listener;
        if (current != null) current.onAdClose();
      }, PLAY_TIME_MS);
    }
  }
}
