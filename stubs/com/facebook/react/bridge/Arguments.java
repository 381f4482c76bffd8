// Stand-in for React Native's bridge (see README, "Stand-ins"): creates bridge maps and arrays.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public final class Arguments {
  private Arguments() {}

  /**
   * Gives a map held in plain Java, where React Native's Arguments.createMap gives a native-backed
   * WritableNativeMap; createArray below likewise gives a JavaOnlyArray, not a
   * WritableNativeArray.
   */
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }

  /** Converts plain Java values (maps, lists, arrays, numbers, booleans, strings) to bridge ones. */
  public static WritableMap makeNativeMap(Map<String, ?> values) {
    // Builds a JavaOnlyMap, where React Native builds a WritableNativeMap.
    JavaOnlyMap map = new JavaOnlyMap();
    if (values == null) return map;
    for (Map.Entry<String, ?> entry : values.entrySet()) {
      map.entries().put(entry.getKey(), toBridge(entry.getValue()));
    }
    return map;
  }

  public static WritableArray makeNativeArray(List<?> values) {
    JavaOnlyArray array = new JavaOnlyArray();
    if (values == null) return array;
    for (Object value : values) array.items().add(toBridge(value));
    return array;
  }

  @SuppressWarnings("unchecked")
  private static Object toBridge(Object value) {
    if (value instanceof Map) return makeNativeMap((Map<String, ?>) value);
    if (value instanceof List) return makeNativeArray((List<?>) value);
    if (value instanceof Object[]) return makeNativeArray(List.of((Object[]) value));
    if (value == null || value instanceof Boolean || value instanceof Number
        || value instanceof String || value instanceof ReadableMap || value instanceof ReadableArray) {
      return value;
    }
    throw new IllegalArgumentException("Not a bridge value: " + value.getClass());
  }
}
