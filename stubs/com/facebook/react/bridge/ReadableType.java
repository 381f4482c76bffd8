// Stand-in for React Native's bridge (see README, "Stand-ins"): the type of a bridge value.
package com.facebook.react.bridge;

public enum ReadableType {
  Null,
  Boolean,
  Number,
  String,
  Map,
  Array,
}
