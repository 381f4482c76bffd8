// Stand-in for React Native's bridge (see README, "Stand-ins"): a value of any bridge type.
package com.facebook.react.bridge;

public interface Dynamic {
  ReadableType getType();

  ReadableMap asMap();

  /** Gives the value back to the bridge; it must not be read afterwards. */
  void recycle();
}
