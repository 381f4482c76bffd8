// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no package registry serves:
// the app's answers to what device data the SDK may use. Every switch is on unless overridden.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
  public boolean alist() {
    return true;
  }

  public boolean isCanUseWifiState() {
    return true;
  }

  public boolean isCanUseWriteExternal() {
    return true;
  }

  public boolean isCanUseAndroidId() {
    return true;
  }

  public boolean isCanUseLocation() {
    return true;
  }

  public boolean isCanUsePhoneState() {
    return true;
  }

  public boolean isCanUsePermissionRecordAudio() {
    return true;
  }

  public String getDevOaid() {
    return null;
  }

  public String getDevImei() {
    return null;
  }
}
