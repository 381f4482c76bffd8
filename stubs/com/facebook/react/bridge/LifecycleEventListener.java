// Stand-in for React Native's bridge (see README, "Stand-ins"): the host activity's lifecycle.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
  void onHostResume();

  void onHostPause();

  void onHostDestroy();
}
