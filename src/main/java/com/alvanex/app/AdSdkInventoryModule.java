/*
 * Reports to React Native which ad SDKs can be found, without starting any of them. For each
 * provider it looks up a marker class without running static initializers, then resolves a map
 * holding that flag beside the provider name and its pinned version. The two top-level flags are
 * constants that are always false.
 */
package com.alvanex.app;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

/**
 * Reports, without initializing or loading anything, whether each ad SDK is
 * present on the classpath, together with the version it is pinned to.
 */
public final class AdSdkInventoryModule extends ReactContextBaseJavaModule {
  public AdSdkInventoryModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "GPCAdSdkInventory";
  }

  /**
   * Initialization is disabled, so no static initializer of the SDK runs. LinkageError is also
   * caught, so a class that is present but cannot be linked counts as absent.
   */
  private boolean present(String className) {
    try {
      Class.forName(className, /* initialize */ false, getClass().getClassLoader());
      return true;
    } catch (ClassNotFoundException | LinkageError e) {
      return false;
    }
  }

  @ReactMethod
  public void getBundledProviders(Promise promise) {
    WritableMap result = Arguments.createMap();
    result.putBoolean("enabledByDefault", false);
    result.putBoolean("initializationAtStartup", false);
    WritableArray providers = Arguments.createArray();
    // provider name, pinned version, class probed for presence
    String[][] inventory = {
      { "csj", "7.8.1.4", "com.bytedance.sdk.openadsdk.TTAdSdk" },
      { "gdt", "4.712.1582", "com.qq.e.comm.managers.GDTAdSdk" },
    };
    for (String[] provider : inventory) {
      WritableMap entry = Arguments.createMap();
      entry.putString("provider", provider[0]);
      entry.putString("pinnedVersion", provider[1]);
      entry.putBoolean("bundled", present(provider[2]));
      providers.pushMap(entry);
    }
    result.putArray("providers", providers);
    promise.resolve(result);
  }
}
