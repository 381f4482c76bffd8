// Stand-in for React Native (see README, "Stand-ins"): finds a rendered view by the nativeID that
// JavaScript gave it. In this stand-in a view's nativeID is its tag.
package com.facebook.react.uimanager.util;

import android.view.View;
import android.view.ViewGroup;

public final class ReactFindViewUtil {
  private ReactFindViewUtil() {}

  public static View findView(View root, String nativeId) {
    if (root == null) return null;
    if (nativeId.equals(root.getTag())) return root;
    if (root instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) root;
      for (int index = 0; index < group.getChildCount(); index++) {
        View found = findView(group.getChildAt(index), nativeId);
        if (found != null) return found;
      }
    }
    return null;
  }
}
