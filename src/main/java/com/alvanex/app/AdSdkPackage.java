/*
 * Gives React Native the ad inventory module and the rewarded-ad module, each built on the given
 * context, and registers no view managers.
 */
package com.alvanex.app;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers AdSdkInventoryModule and RewardedAdModule with React Native.
 */
public final class AdSdkPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds fresh module instances in a new list, so nothing is shared between calls.
    return Arrays.<NativeModule>asList(
        new AdSdkInventoryModule(reactContext),
        new RewardedAdModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
