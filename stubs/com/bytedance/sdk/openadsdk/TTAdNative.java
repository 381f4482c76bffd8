// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no package registry serves:
// loads ads for one activity.
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
  void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener);

  interface RewardVideoAdListener {
    void onRewardVideoAdLoad(TTRewardVideoAd ad);

    void onRewardVideoCached();

    void onRewardVideoCached(TTRewardVideoAd ad);

    void onError(int code, String message);
  }
}
