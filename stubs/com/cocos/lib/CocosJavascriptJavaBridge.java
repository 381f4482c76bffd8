// Stand-in for the Cocos engine (com.cocos.lib), which no package registry serves. The engine's
// JavaScript runtime is not rebuilt: each script handed to it is kept, in order, for tests.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.List;

public final class CocosJavascriptJavaBridge {
  private static final List<String> EVALUATED = new ArrayList<>();

  private CocosJavascriptJavaBridge() {}

  public static void evalString(String script) {
    synchronized (EVALUATED) {
      EVALUATED.add(script);
    }
  }

  /**
   * For tests: every script evaluated so far, in order.
   */
  public static List<String> evaluatedScripts() {
    synchronized (EVALUATED) {
      return new ArrayList<>(EVALUATED);
    }
  }
}
