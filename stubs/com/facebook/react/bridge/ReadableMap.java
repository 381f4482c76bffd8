// Stand-in for React Native's bridge (see README, "Stand-ins"): a map that JavaScript passed in.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
  boolean hasKey(String name);

  boolean isNull(String name);

  boolean getBoolean(String name);

  double getDouble(String name);

  String getString(String name);

  ReadableArray getArray(String name);

  ReadableMap getMap(String name);

  ReadableType getType(String name);

  ReadableMapKeySetIterator keySetIterator();

  /** Plain Java values: nested maps become HashMaps, arrays ArrayLists, numbers Doubles. */
  HashMap<String, Object> toHashMap();
}
