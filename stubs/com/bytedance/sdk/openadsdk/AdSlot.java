// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no package registry serves:
// the request for one ad, named by its code id. Only the code id, which a load checks, is kept.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
  private final String codeId;

  private AdSlot(Builder builder) {
    codeId = builder.codeId;
  }

  String getCodeId() {
    return codeId;
  }

  public static final class Builder {
    private String codeId;

    public Builder setCodeId(String codeId) {
      this.codeId = codeId;
      return this;
    }

    public Builder setUserID(String userId) {
      return this;
    }

    public Builder setMediaExtra(String mediaExtra) {
      return this;
    }

    public Builder setAdLoadType(TTAdLoadType adLoadType) {
      return this;
    }

    public AdSlot build() {
      return new AdSlot(this);
    }
  }
}
