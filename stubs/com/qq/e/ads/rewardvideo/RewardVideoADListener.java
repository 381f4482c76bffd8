// Stand-in for the GDT ad SDK (com.qq.e), which no package registry serves: the events of one
// rewarded video ad.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
  void onADClick();

  void onADExpose();

  void onADLoad();

  void onVideoCached();

  void onADShow();

  void onReward(Map<String, Object> verification);

  void onADClose();

  void onVideoComplete();

  void onError(AdError error);
}
