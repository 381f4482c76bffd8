// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no package registry serves:
// the settings the SDK is initialized with.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
  private final String appId;
  private final String appName;
  private final boolean debug;
  private final boolean useMediation;
  private final TTCustomController customController;
  private final boolean supportMultiProcess;

  private TTAdConfig(Builder builder) {
    appId = builder.appId;
    appName = builder.appName;
    debug = builder.debug;
    useMediation = builder.useMediation;
    customController = builder.customController;
    supportMultiProcess = builder.supportMultiProcess;
  }

  String getAppId() {
    return appId;
  }

  public static final class Builder {
    private String appId;
    private String appName;
    private boolean debug;
    private boolean useMediation;
    private TTCustomController customController;
    private boolean supportMultiProcess;

    public Builder appId(String appId) {
      this.appId = appId;
      return this;
    }

    public Builder appName(String appName) {
      this.appName = appName;
      return this;
    }

    public Builder debug(boolean debug) {
      this.debug = debug;
      return this;
    }

    public Builder useMediation(boolean useMediation) {
      this.useMediation = useMediation;
      return this;
    }

    public Builder customController(TTCustomController customController) {
      this.customController = customController;
      return this;
    }

    public Builder supportMultiProcess(boolean supportMultiProcess) {
      this.supportMultiProcess = supportMultiProcess;
      return this;
    }

    public TTAdConfig build() {
      return new TTAdConfig(this);
    }
  }
}
