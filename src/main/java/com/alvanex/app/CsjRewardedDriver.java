/*
 * Adapts one rewarded-video SDK to the driver contract. initialize configures and starts the SDK,
 * and load requests an ad and passes the SDK ad object to onReady. show attaches reward and close
 * callbacks and displays that object, and release detaches them. Every SDK failure is reported as
 * the single string adapter_error, so SDK codes and messages are dropped. show casts the opaque
 * object, so it must receive what this driver's load delivered.
 */
package com.alvanex.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.facebook.react.bridge.ReadableMap;

import java.util.function.Consumer;

final class CsjRewardedDriver implements RewardedAdModule.Driver {
  @Override
  public void initialize(Context context, String appId, Runnable onStart, Consumer<String> onError) {
    // All data-sharing switches off.
    TTCustomController privacy = new TTCustomController() {
      @Override public boolean alist() { return false; }
      @Override public boolean isCanUseWifiState() { return false; }
      @Override public boolean isCanUseWriteExternal() { return false; }
      @Override public boolean isCanUseAndroidId() { return false; }
      @Override public boolean isCanUseLocation() { return false; }
      @Override public boolean isCanUsePhoneState() { return false; }
      @Override public boolean isCanUsePermissionRecordAudio() { return false; }
      @Override public String getDevOaid() { return ""; }
      @Override public String getDevImei() { return ""; }
    };
    // init reports success as a boolean. When it is false, start is never called, so onStart
    // cannot run and only onError fires.
    if (!TTAdSdk.init(context, new TTAdConfig.Builder()
      .appId(appId)
      .appName("GPC")
      .debug(false)
      .useMediation(false)
      .customController(privacy)
      .supportMultiProcess(false)
      .build())) {
      onError.accept("adapter_error");
      return;
    }
    // start completes through this callback, and its success branch is the only path to onStart.
    TTAdSdk.start(new TTAdSdk.Callback() {
      @Override public void success() { onStart.run(); }
      @Override public void fail(int code, String message) { onError.accept("adapter_error"); }
    });
  }

  @Override
  public void load(Activity activity, ReadableMap request, Consumer<Object> onReady, Consumer<String> onError) {
    // The request's adUnitId becomes the slot code, identityWallet becomes the user id and
    // rewardTicket becomes the media extra.
    AdSlot slot = new AdSlot.Builder()
      .setCodeId(request.getString("adUnitId"))
      .setUserID(request.getString("identityWallet"))
      .setMediaExtra(request.getString("rewardTicket"))
      .setAdLoadType(TTAdLoadType.LOAD)
      .build();
    TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
      // Ensures that onReady or onError reaches the caller at most once per load, whichever
      // callback comes first; any later callback is ignored.
      private boolean delivered;
      @Override public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        if (!delivered) { delivered = true; onReady.accept(ad); }
      }
      // Cache callbacks are ignored; readiness is taken from the load callback, not from caching.
      @Override public void onRewardVideoCached() { }
      @Override public void onRewardVideoCached(TTRewardVideoAd ad) { }
      @Override public void onError(int code, String message) {
        if (!delivered) { delivered = true; onError.accept("adapter_error"); }
      }
    });
  }

  @Override
  public void show(Activity activity, Object ad, Runnable onReward, Runnable onClosed, Consumer<String> onError) {
    TTRewardVideoAd rewarded = (TTRewardVideoAd) ad;
    rewarded.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
      @Override public void onAdShow() { }
      @Override public void onAdVideoBarClick() { }
      @Override public void onAdClose() { onClosed.run(); }
      @Override public void onVideoComplete() { }
      @Override public void onVideoError() { onError.accept("adapter_error"); }
      @Override public void onRewardVerify(boolean rewardVerify, int rewardAmount,
          String rewardName, int code, String msg) {
        // onReward runs from this callback and from onRewardArrived whenever its validity flag is
        // true; a false flag grants nothing.
        if (rewardVerify) { onReward.run(); }
      }
      @Override public void onSkippedVideo() { }
      @Override public void onRewardArrived(boolean isRewardValid, int rewardType,
          Bundle extraInfo) { if (isRewardValid) { onReward.run(); } }
    });
    rewarded.showRewardVideoAd(activity);
  }

  @Override
  public void release(Object ad) {
    // The instanceof check makes release do nothing for null or a foreign object. Otherwise the
    // listener set in show is replaced by null, so its callbacks are no longer held.
    if (ad instanceof TTRewardVideoAd) {
      ((TTRewardVideoAd) ad).setRewardAdInteractionListener(null);
    }
  }
}
