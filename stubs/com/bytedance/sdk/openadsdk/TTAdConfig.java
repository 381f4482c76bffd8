// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no package registry serves:
// the settings the SDK is initialized with. Only the app id, which init checks, is kept.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
  private final String appId;

  private TTAdConfig(Builder builder) {
    appId = builder.appId;
  }

  String getAppId() {
    return appId;
  }

  public static final class Builder {
    private String appId;

    public Builder appId(String appId) {
      this.appId = appId;
      return this;
    }

    public Builder appName(String appName) {
      return this;
    }

    public Builder debug(boolean debug) {
      return this;
    }

    public Builder useMediation(boolean useMediation) {
      return this;
    }

    public Builder customController(TTCustomController customController) {
      return this;
    }

    public Builder supportMultiProcess(boolean supportMultiProcess) {
      return this;
    }

    public TTAdConfig build() {
      return new TTAdConfig(this);
    }
  }
}
