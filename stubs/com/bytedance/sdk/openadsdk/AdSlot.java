// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no package registry serves:
// the request for one ad, named by its code id.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
  private final String codeId;
  private final String userId;
  private final String mediaExtra;
  private final TTAdLoadType adLoadType;

  private AdSlot(Builder builder) {
    codeId = builder.codeId;
    userId = builder.userId;
    mediaExtra = builder.mediaExtra;
    adLoadType = builder.adLoadType;
  }

  String getCodeId() {
    return codeId;
  }

  public static final class Builder {
    private String codeId;
    private String userId;
    private String mediaExtra;
    private TTAdLoadType adLoadType;

    public Builder setCodeId(String codeId) {
      this.codeId = codeId;
      return this;
    }

    public Builder setUserID(String userId) {
      this.userId = userId;
      return this;
    }

    public Builder setMediaExtra(String mediaExtra) {
      this.mediaExtra = mediaExtra;
      return this;
    }

    public Builder setAdLoadType(TTAdLoadType adLoadType) {
      this.adLoadType = adLoadType;
      return this;
    }

    public AdSlot build() {
      return new AdSlot(this);
    }
  }
}
