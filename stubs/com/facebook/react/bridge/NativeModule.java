// Stand-in for React Native's bridge (see README, "Stand-ins"): a module that JavaScript reaches by
// its name.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  /** Called once when the React instance that created the module goes away. */
  void invalidate();
}
