// Stand-in for React Native's bridge (see README, "Stand-ins"): a bridge array held in plain Java.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
  private final List<Object> values = new ArrayList<>();

  @Override public int size() { return values.size(); }

  @Override public String getString(int index) { return (String) values.get(index); }

  @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> result = new ArrayList<>();
    for (Object value : values) result.add(plain(value));
    return result;
  }

  @Override public void pushString(String value) { values.add(value); }

  @Override public void pushMap(ReadableMap value) { values.add(value); }

  /** The items as they are held, for the host that hands them to JavaScript. */
  public List<Object> items() { return values; }

  static ReadableType typeOf(Object value) {
    if (value == null) return ReadableType.Null;
    if (value instanceof Boolean) return ReadableType.Boolean;
    if (value instanceof Number) return ReadableType.Number;
    if (value instanceof String) return ReadableType.String;
    if (value instanceof ReadableMap) return ReadableType.Map;
    if (value instanceof ReadableArray) return ReadableType.Array;
    throw new IllegalArgumentException("Not a bridge value: " + value.getClass());
  }

  static Object plain(Object value) {
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
    // JavaScript has one number type, which reaches Java as a double.
    if (value instanceof Number) return ((Number) value).doubleValue();
    return value;
  }
}
