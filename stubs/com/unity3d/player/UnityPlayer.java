// Stand-in for the Tuanjie player engine (com.unity3d.player), which no package registry serves.
// It renders no scene: the view is a plain dark background, it keeps its lifecycle state and the
// surface it presents on, and it records the messages sent to the scene so a test can answer them.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
  private static final List<String[]> SENT = new ArrayList<>();

  private final IUnityPlayerLifecycleEvents events;
  private boolean resumed;
  private boolean focused;
  private Surface surface;

  public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents events) {
    super(activity);
    this.events = events;
    setBackgroundColor(Color.rgb(16, 18, 24));
  }

  public void resume() {
    resumed = true;
  }

  public void pause() {
    resumed = false;
  }

  public void lowMemory() {
    // Nothing is cached, so there is nothing to free.
  }

  public void windowFocusChanged(boolean hasFocus) {
    focused = hasFocus;
  }

  public void configurationChanged(Configuration configuration) {
    // The dark background does not depend on the configuration.
  }

  /**
   * Stops the player and reports the unload back through onUnityPlayerUnloaded on the main looper.
   */
  public void unload() {
    resumed = false;
    surface = null;
    new Handler(Looper.getMainLooper()).post(events::onUnityPlayerUnloaded);
  }

  /**
   * Only display 0 is known. A null surface gives the phone its own surface back.
   */
  public boolean displayChanged(int index, Surface surface) {
    if (index != 0) return false;
    this.surface = surface;
    return true;
  }

  public static void UnitySendMessage(String gameObject, String method, String message) {
    synchronized (SENT) {
      SENT.add(new String[] { gameObject, method, message });
    }
  }

  /**
   * For tests: every message sent so far, in order, as {gameObject, method, message}.
   */
  public static List<String[]> sentMessages() {
    synchronized (SENT) {
      return new ArrayList<>(SENT);
    }
  }
}
