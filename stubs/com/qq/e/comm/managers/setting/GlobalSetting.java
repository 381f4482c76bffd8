// Stand-in for the GDT ad SDK (com.qq.e), which no package registry serves: process-wide
// settings, stored as given.
package com.qq.e.comm.managers.setting;

public final class GlobalSetting {
  private static volatile boolean agreeReadDeviceId = true;
  private static volatile boolean agreeReadAndroidId = true;
  private static volatile boolean enableCollectAppInstallStatus = true;
  private static volatile int personalizedState;
  private static volatile boolean agreePrivacyStrategy;

  private GlobalSetting() {}

  public static void setAgreeReadDeviceId(boolean agree) {
    agreeReadDeviceId = agree;
  }

  public static void setAgreeReadAndroidId(boolean agree) {
    agreeReadAndroidId = agree;
  }

  public static void setEnableCollectAppInstallStatus(boolean enable) {
    enableCollectAppInstallStatus = enable;
  }

  public static void setPersonalizedState(int state) {
    personalizedState = state;
  }

  public static void setAgreePrivacyStrategy(boolean agree) {
    agreePrivacyStrategy = agree;
  }
}
