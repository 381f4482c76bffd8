// Stand-in for React Native's bridge (see README, "Stand-ins"): the context of one React instance.
// It passes the host activity's lifecycle to the listeners that modules register, and delivers
// the events that modules emit to the JavaScript side's listeners while the instance is active.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class ReactContext extends ContextWrapper {
  private final List<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArrayList<>();
  private final List<BiConsumer<String, Object>> eventListeners = new CopyOnWriteArrayList<>();
  private volatile LifecycleState lifecycleState = LifecycleState.BEFORE_CREATE;
  private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
  private volatile boolean active = true;

  public ReactContext(Context base) {
    super(base);
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleListeners.add(listener);
  }

  public void removeLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleListeners.remove(listener);
  }

  public LifecycleState getLifecycleState() {
    return lifecycleState;
  }

  public Activity getCurrentActivity() {
    return currentActivity.get();
  }

  public boolean hasActiveReactInstance() {
    return active;
  }

  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
    if (type != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
      throw new IllegalArgumentException("No JavaScript module " + type.getName());
    }
    return (T) (DeviceEventManagerModule.RCTDeviceEventEmitter) this::emitDeviceEvent;
  }

  /** Hands the event to JavaScript's device event emitter; dropped once the instance is gone. */
  public void emitDeviceEvent(String eventName, Object data) {
    if (!active) return;
    for (BiConsumer<String, Object> listener : eventListeners) listener.accept(eventName, data);
  }

  /** The JavaScript side: a listener of the device event emitter. */
  public void addDeviceEventListener(BiConsumer<String, Object> listener) {
    eventListeners.add(listener);
  }

  public void onHostResume(Activity activity) {
    currentActivity = new WeakReference<>(activity);
    lifecycleState = LifecycleState.RESUMED;
    for (LifecycleEventListener listener : lifecycleListeners) listener.onHostResume();
  }

  public void onHostPause() {
    lifecycleState = LifecycleState.BEFORE_RESUME;
    for (LifecycleEventListener listener : lifecycleListeners) listener.onHostPause();
  }

  public void onHostDestroy() {
    lifecycleState = LifecycleState.BEFORE_CREATE;
    for (LifecycleEventListener listener : lifecycleListeners) listener.onHostDestroy();
    currentActivity = new WeakReference<>(null);
  }

  /** The React instance is gone: no more events reach JavaScript. */
  public void destroy() {
    active = false;
  }
}
