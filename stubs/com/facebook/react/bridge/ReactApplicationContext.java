// Stand-in for React Native's bridge (see README, "Stand-ins"): the React context that native
// modules are created with, over the application context.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }
}
