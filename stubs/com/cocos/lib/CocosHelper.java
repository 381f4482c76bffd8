// Stand-in for the Cocos engine (com.cocos.lib), which no package registry serves: runs work on
// the engine's one game thread.
package com.cocos.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CocosHelper {
  private static final ExecutorService GAME_THREAD = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "game-thread");
    thread.setDaemon(true);
    return thread;
  });

  private CocosHelper() {}

  public static void runOnGameThread(Runnable runnable) {
    GAME_THREAD.execute(runnable);
  }
}
