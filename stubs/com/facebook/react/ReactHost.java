// Stand-in for React Native's host (see README, "Stand-ins"): runs one React instance for the
// application. When the host activity starts it, it creates one ReactApplicationContext and every
// registered package's native modules, once; it passes the activity's resume, pause and destroy to
// the context, and destroy invalidates every module. JavaScript's side of the instance is not
// rebuilt: whoever drives the app (the start, the tests) finds modules by their JS name and
// listens to device events through the context.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactHost {
  private final Context context;
  private final List<ReactPackage> packages;
  private final Map<String, NativeModule> modules = new LinkedHashMap<>();
  private ReactApplicationContext reactContext;

  public ReactHost(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = packages;
  }

  /** Creates the React instance on first call; later calls return the same context. */
  public synchronized ReactApplicationContext start() {
    if (reactContext == null) {
      reactContext = new ReactApplicationContext(context);
      for (ReactPackage reactPackage : packages) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
          modules.put(module.getName(), module);
        }
      }
    }
    return reactContext;
  }

  public ReactApplicationContext getCurrentReactContext() {
    return reactContext;
  }

  public NativeModule getModule(String name) {
    return modules.get(name);
  }

  public Collection<NativeModule> getModules() {
    return Collections.unmodifiableCollection(modules.values());
  }

  public void onHostResume(Activity activity) {
    start().onHostResume(activity);
  }

  public void onHostPause(Activity activity) {
    if (reactContext != null && reactContext.getCurrentActivity() == activity) reactContext.onHostPause();
  }

  public void onHostDestroy(Activity activity) {
    if (reactContext != null && reactContext.getCurrentActivity() == activity) reactContext.onHostDestroy();
  }

  /** Ends the React instance: every module is invalidated and no more events reach JavaScript. */
  public synchronized void destroy() {
    if (reactContext == null) return;
    reactContext.destroy();
    for (NativeModule module : modules.values()) module.invalidate();
    modules.clear();
    reactContext = null;
  }
}
