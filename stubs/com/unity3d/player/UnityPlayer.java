// Stand-in for the Tuanjie player engine (com.unity3d.player), which no package registry serves.
// It renders no scene: the view is a plain dark background, so lifecycle, focus and surface calls
// change nothing; it reports unloads, records the messages sent to the scene so a test can
// answer them, and requests the orientation that the scene's content asks for.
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

  public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents events) {
    super(activity);
    this.events = events;
    setBackgroundColor(Color.rgb(16, 18, 24));
  }

  public void resume() {}

  public void pause() {}

  public void lowMemory() {
    // Nothing is cached, so there is nothing to free.
  }

  public void windowFocusChanged(boolean hasFocus) {}

  public void configurationChanged(Configuration configuration) {
    // The dark background does not depend on the configuration.
  }

  /**
   * Stops the player and reports the unload back through onUnityPlayerUnloaded on the main looper.
   */
  public void unload() {
    new Handler(Looper.getMainLooper()).post(events::onUnityPlayerUnloaded);
  }

  /**
   * Reports whether the display is known; only display 0 is. The surface is not drawn on.
   */
  public boolean displayChanged(int index, Surface surface) {
    return index == 0;
  }

  /**
   * The scene's content asks to turn the screen: the engine requests that orientation on its
   * activity, as the real engine applies its content's screen orientation.
   */
  public void contentRequestsOrientation(int orientation) {
    ((Activity) getContext()).setRequestedOrientation(orientation);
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
