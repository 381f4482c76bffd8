// Stand-in for the GDT ad SDK (com.qq.e), which no package registry serves: process-wide
// settings. Nothing here reads them, so none is kept.
package com.qq.e.comm.managers.setting;

public final class GlobalSetting {
  private GlobalSetting() {}

  public static void setAgreeReadDeviceId(boolean agree) {}

  public static void setAgreeReadAndroidId(boolean agree) {}

  public static void setEnableCollectAppInstallStatus(boolean enable) {}

  public static void setPersonalizedState(int state) {}

  public static void setAgreePrivacyStrategy(boolean agree) {}
}
