// Stand-in for React Native's bridge (see README, "Stand-ins"): a bridge map held in plain Java,
// in insertion order. Numbers keep the form they were put in; a missing key reads as null.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
  private final Map<String, Object> values = new LinkedHashMap<>();

  @Override public boolean hasKey(String name) { return values.containsKey(name); }

  @Override public boolean isNull(String name) { return values.get(name) == null; }

  @Override public boolean getBoolean(String name) { return (Boolean) present(name); }

  @Override public double getDouble(String name) { return ((Number) present(name)).doubleValue(); }

  @Override public String getString(String name) { return (String) values.get(name); }

  @Override public ReadableArray getArray(String name) { return (ReadableArray) values.get(name); }

  @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }

  /**
   * A missing key throws IllegalArgumentException in this stub, through present, unlike React
   * Native's JavaOnlyMap, which reads the missing value as null and returns ReadableType.Null.
   */
  @Override public ReadableType getType(String name) { return JavaOnlyArray.typeOf(present(name)); }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = values.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override public boolean hasNextKey() { return keys.hasNext(); }

      @Override public String nextKey() { return keys.next(); }
    };
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> result = new HashMap<>();
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      result.put(entry.getKey(), JavaOnlyArray.plain(entry.getValue()));
    }
    return result;
  }

  @Override public void putNull(String key) { values.put(key, null); }

  @Override public void putBoolean(String key, boolean value) { values.put(key, value); }

  @Override public void putDouble(String key, double value) { values.put(key, value); }

  @Override public void putInt(String key, int value) { values.put(key, value); }

  @Override public void putString(String key, String value) { values.put(key, value); }

  @Override public void putArray(String key, ReadableArray value) { values.put(key, value); }

  @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }

  /** The entries as they are held, for the host that hands them to JavaScript. */
  public Map<String, Object> entries() { return values; }

  private Object present(String name) {
    if (!values.containsKey(name)) throw new IllegalArgumentException("No such key: " + name);
    return values.get(name);
  }
}
