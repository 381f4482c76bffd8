// Stand-in for React Native (see README, "Stand-ins"): where the host activity is in its lifecycle.
package com.facebook.react.common;

public enum LifecycleState {
  BEFORE_CREATE,
  BEFORE_RESUME,
  RESUMED,
}
