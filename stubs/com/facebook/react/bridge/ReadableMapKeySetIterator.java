// Stand-in for React Native's bridge (see README, "Stand-ins"): walks the keys of a map.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
  boolean hasNextKey();

  String nextKey();
}
