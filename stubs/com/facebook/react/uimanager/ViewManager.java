// Stand-in for React Native (see README, "Stand-ins"): a native view type that JavaScript renders.
// The app registers none.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {}
