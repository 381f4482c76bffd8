// Stand-in for the GDT ad SDK (com.qq.e), which no package registry serves: the user and custom
// data carried to the app's server when a reward is verified. No server verifies one here, so
// none is kept.
package com.qq.e.ads.rewardvideo;

public final class ServerSideVerificationOptions {
  private ServerSideVerificationOptions() {}

  public static final class Builder {
    public Builder setUserId(String userId) {
      return this;
    }

    public Builder setCustomData(String customData) {
      return this;
    }

    public ServerSideVerificationOptions build() {
      return new ServerSideVerificationOptions();
    }
  }
}
