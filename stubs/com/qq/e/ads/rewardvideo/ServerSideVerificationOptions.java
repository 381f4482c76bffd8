// Stand-in for the GDT ad SDK (com.qq.e), which no package registry serves: the user and custom
// data carried to the app's server when a reward is verified.
package com.qq.e.ads.rewardvideo;

public final class ServerSideVerificationOptions {
  private final String userId;
  private final String customData;

  private ServerSideVerificationOptions(Builder builder) {
    userId = builder.userId;
    customData = builder.customData;
  }

  public static final class Builder {
    private String userId;
    private String customData;

    public Builder setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    public Builder setCustomData(String customData) {
      this.customData = customData;
      return this;
    }

    public ServerSideVerificationOptions build() {
      return new ServerSideVerificationOptions(this);
    }
  }
}
