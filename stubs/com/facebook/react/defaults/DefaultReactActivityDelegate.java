// Stand-in for React Native (see README, "Stand-ins"): the delegate of a new-architecture app;
// fabricEnabled chooses the renderer, which this stand-in does not rebuild.
package com.facebook.react.defaults;

import android.app.Activity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {
  public DefaultReactActivityDelegate(Activity activity, String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
  }
}
