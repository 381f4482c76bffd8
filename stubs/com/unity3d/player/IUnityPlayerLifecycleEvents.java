// Stand-in for the Tuanjie player engine (com.unity3d.player), which no package registry serves:
// how the player reports that it unloaded or quit.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
  void onUnityPlayerUnloaded();

  void onUnityPlayerQuitted();
}
