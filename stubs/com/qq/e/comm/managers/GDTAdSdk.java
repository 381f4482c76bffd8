// Stand-in for the GDT ad SDK (com.qq.e), which no package registry serves: start succeeds only
// for a non-blank app id given to initWithoutStart.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class GDTAdSdk {
  private static volatile String appId;

  private GDTAdSdk() {}

  public static void initWithoutStart(Context context, String appId) {
    GDTAdSdk.appId = appId;
  }

  public static void start(OnStartListener listener) {
    String id = appId;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (id != null && !id.trim().isEmpty()) {
        listener.onStartSuccess();
      } else {
        listener.onStartFailed(new IllegalStateException("no app id was given to initWithoutStart"));
      }
    });
  }

  public interface OnStartListener {
    void onStartSuccess();

    void onStartFailed(Exception error);
  }
}
