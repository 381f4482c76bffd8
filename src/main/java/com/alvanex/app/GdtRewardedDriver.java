/*
 * Adapts a second rewarded-video SDK to the same driver contract, using one Ad object per load as
 * both the SDK listener and the opaque handle passed to onReady. load fills its ready and error
 * consumers, and show swaps in reward, close and error for the display phase. release points every
 * consumer at nothing, so late SDK callbacks do no work. All failures surface as adapter_error.
 */
package com.alvanex.app;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReadableMap;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.Map;
import java.util.function.Consumer;

final class GdtRewardedDriver implements RewardedAdModule.Driver {
  private static final class Ad implements RewardVideoADListener {
    RewardVideoAD rewardVideoAd;
    boolean loaded;
    Consumer<Object> ready;
    Consumer<String> error;
    Runnable reward;
    Runnable close;

    @Override public void onADClick() { }
    @Override public void onADExpose() { }
    @Override public void onADLoad() { }
    @Override public void onVideoCached() {
      // Readiness is the cached moment; deliver it only once.
      if (!loaded) { loaded = true; ready.accept(this); }
    }
    @Override public void onADShow() { }
    @Override public void onReward(Map<String, Object> verification) {
      // reward and close are null until show sets them and again after release, hence the checks.
      // error is set from load onward and is never null.
      if (reward != null) { reward.run(); }
    }
    @Override public void onADClose() { if (close != null) { close.run(); } }
    @Override public void onVideoComplete() { }
    /**
     * Before show this reports to load's onError, after show to show's onError, and after release
     * to a no-op.
     */
    @Override public void onError(AdError error) { this.error.accept("adapter_error"); }
  }

  @Override
  public void initialize(Context context, String appId, Runnable onStart, Consumer<String> onError) {
    // These global settings are applied before initWithoutStart and start, so they are already in
    // place when the SDK starts.
    GlobalSetting.setAgreeReadDeviceId(false);
    GlobalSetting.setAgreeReadAndroidId(false);
    GlobalSetting.setEnableCollectAppInstallStatus(false);
    GlobalSetting.setPersonalizedState(1);
    GlobalSetting.setAgreePrivacyStrategy(true);
    GDTAdSdk.initWithoutStart(context, appId);
    GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
      @Override public void onStartSuccess() { onStart.run(); }
      @Override public void onStartFailed(Exception error) { onError.accept("adapter_error"); }
    });
  }

  @Override
  public void load(Activity activity, ReadableMap request, Consumer<Object> onReady, Consumer<String> onError) {
    Ad holder = new Ad();
    holder.ready = onReady;
    holder.error = onError;
    // The holder is registered as the listener at construction, which is why ready and error are
    // set on the lines above first.
    holder.rewardVideoAd = new RewardVideoAD(activity, request.getString("adUnitId"), holder);
    // Server-side verification carries the user and the reward ticket.
    holder.rewardVideoAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
      .setUserId(request.getString("identityWallet"))
      .setCustomData(request.getString("rewardTicket"))
      .build());
    holder.rewardVideoAd.loadAD();
  }

  @Override
  public void show(Activity activity, Object ad, Runnable onReward, Runnable onClosed, Consumer<String> onError) {
    Ad holder = (Ad) ad;
    holder.reward = onReward;
    holder.close = onClosed;
    holder.error = onError;
    holder.rewardVideoAd.showAD(activity);
  }

  @Override
  public void release(Object ad) {
    if (ad instanceof Ad) {
      Ad holder = (Ad) ad;
      holder.reward = null;
      holder.close = null;
      // Late SDK callbacks go to no-op sinks.
      holder.error = message -> { };
      holder.ready = value -> { };
    }
  }
}
