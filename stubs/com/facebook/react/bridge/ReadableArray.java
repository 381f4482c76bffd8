// Stand-in for React Native's bridge (see README, "Stand-ins"): an array that JavaScript passed in.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
  int size();

  String getString(int index);

  ReadableMap getMap(int index);

  ArrayList<Object> toArrayList();
}
