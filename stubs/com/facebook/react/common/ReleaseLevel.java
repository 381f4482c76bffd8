// Stand-in for React Native (see README, "Stand-ins"): which set of new-architecture features runs.
package com.facebook.react.common;

public enum ReleaseLevel {
  STABLE,
}
