/*
 * Bridges rewarded ads to React Native through one driver per provider, running every state change
 * on the main looper. configure resets the module and then enables only providers that have both
 * consent and a valid app id. load and show both go through request, which validates the call,
 * claims the process-wide BUSY flag and either reuses a matching preload or initializes the
 * provider's SDK once and loads. loaded then either caches the ad for a minute or shows it and
 * resolves with an outcome. cancel and invalidate only mark the active operation cancelled, and
 * its next driver callback rejects it.
 */
package com.alvanex.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class RewardedAdModule extends ReactContextBaseJavaModule {
  /**
   * Driver callbacks may arrive on any thread, so every callback passed in here re-posts to the
   * main handler before touching module state.
   */
  interface Driver {
    void initialize(Context context, String appId, Runnable onReady, Consumer<String> onError);
    void load(Activity activity, ReadableMap request, Consumer<Object> onLoaded, Consumer<String> onError);
    void show(Activity activity, Object ad, Runnable onEarned, Runnable onClosed, Consumer<String> onError);
    default void release(Object ad) {}
  }

  /**
   * Static, so a single load or show can run per process, across module instances.
   */
  private static final AtomicBoolean BUSY = new AtomicBoolean(false);
  /**
   * Holds the app id each provider's SDK was first initialized with; configure rejects a different
   * id for that provider afterwards.
   */
  private static final Map<String, String> PINNED_IDS = new HashMap<>();
  private static final Set<String> INITIALIZED = new HashSet<>();

  /**
   * done is set once, and every completion path checks it first. While presenting is true, SDK
   * errors are parked in failure until the close callback.
   */
  private static final class Operation {
    Promise promise;
    ReadableMap request;
    String key;
    String id;
    Driver driver;
    Activity activity;
    Object ad;
    boolean show;
    boolean cancelled;
    boolean done;
    boolean presenting;
    boolean earned;
    String failure;
  }

  /**
   * The single preloaded ad; key must equal a later request's key for the ad to be reused.
   */
  private static final class Cached {
    String key; Driver driver; Object ad;
  }

  private final Handler main = new Handler(Looper.getMainLooper());
  private final Map<String, Driver> drivers = new HashMap<>();
  private final Map<String, String> appIds = new HashMap<>();
  private Operation active;
  private Cached cached;
  private boolean enabled;

  public RewardedAdModule(ReactApplicationContext context) {
    super(context);
    drivers.put("csj", new CsjRewardedDriver());
    drivers.put("gdt", new GdtRewardedDriver());
  }

  @Override public String getName() { return "GPCRewardedAds"; }

  private void clearCache() { if (cached != null) { cached.driver.release(cached.ad); cached = null; } }

  // While an ad is on screen, SDK errors are held back and reported once it closes.
  private void sdkError(Operation operation, String failure) {
    if (operation.presenting && !operation.done) operation.failure = failure;
    else fail(operation, operation.cancelled ? "cancelled" : failure);
  }

  private void fail(Operation operation, String reason) {
    // done makes repeat calls no-ops. active is cleared only if it still points here, so a newer
    // operation is left alone.
    if (operation.done) return; operation.done = true; if (active == operation) active = null;
    BUSY.set(false);
    if (operation.ad != null) operation.driver.release(operation.ad);
    operation.promise.reject(reason, "Ad operation unavailable");
  }

  private void cancelActive() { clearCache(); if (active != null) active.cancelled = true; }

  /**
   * Enabling is refused while BUSY is set, but disabling goes ahead and marks the running
   * operation cancelled.
   */
  @ReactMethod public void configure(ReadableMap policy, Promise promise) {
    main.post(() -> {
      try {
      boolean nextEnabled = policy.hasKey("enabled") && policy.getBoolean("enabled");
      if (nextEnabled && BUSY.get()) { promise.reject("busy", "Ad operation in progress"); return; }
      // Starts from fully disabled, so a policy that throws partway leaves no provider enabled.
      cancelActive(); enabled = false; appIds.clear();
      for (String provider : drivers.keySet()) setComponents(provider, false);
      if (nextEnabled) {
        ReadableMap ids = policy.getMap("appIds"); ReadableMap consent = policy.getMap("consent");
        for (String provider : drivers.keySet()) {
          // A provider with no id, no consent entry or consent false is skipped silently, not
          // treated as an error.
          if (ids == null || consent == null || !ids.hasKey(provider) || !consent.hasKey(provider) || !consent.getBoolean(provider)) continue;
          String id = ids.getString(provider);
          if (id == null || !id.matches("[a-zA-Z0-9_.-]{1,128}")) throw new IllegalArgumentException();
          // An SDK already initialized with one id cannot switch ids within the process.
          String pinned = PINNED_IDS.get(provider); if (pinned != null && !pinned.equals(id)) throw new IllegalArgumentException();
          appIds.put(provider, id);
        }
        enabled = true;
      }
      promise.resolve(null);
      } catch (Exception error) { enabled = false; appIds.clear(); promise.reject("invalid_policy", "Invalid native ad policy"); }
    });
  }

  // Enables or disables the manifest providers and receivers that belong to the given ad SDK.
  private void setComponents(String provider, boolean value) throws Exception {
    PackageManager pm = getReactApplicationContext().getPackageManager(); String pkg = getReactApplicationContext().getPackageName();
    // MATCH_DISABLED_COMPONENTS is needed so that components disabled earlier are still listed and
    // can be re-enabled.
    PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS | PackageManager.MATCH_DISABLED_COMPONENTS);
    List<ComponentInfo> components = new ArrayList<>();
    if (info.providers != null) Collections.addAll(components, info.providers);
    if (info.receivers != null) Collections.addAll(components, info.receivers);
    for (ComponentInfo component : components) {
      String name = component.name;
      boolean matches = provider.equals("gdt") ? name.startsWith("com.qq.e.")
        : name.startsWith("com.byazt.") || name.startsWith("com.byted.") || name.startsWith("com.bytedance.");
      if (matches) {
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(new ComponentName(pkg, name), value ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
      }
    }
  }

  // Builds a length-prefixed cache key from the request fields.
  private String key(ReadableMap request) {
    // Length prefixes keep the fields apart, so "ab","c" gives "2:ab1:c" while "a","bc" gives
    // "1:a2:bc". Any empty, missing or over-2048-character field throws.
    String[] values = {"provider", "origin", "placement", "identityWallet", "adUnitId", "rewardTicket"};
    StringBuilder key = new StringBuilder();
    for (String name : values) {
      String value = request.getString(name);
      if (value == null || value.isEmpty() || value.length() > 2048) throw new IllegalArgumentException();
      key.append(value.length()).append(':').append(value);
    }
    String wallet = request.getString("identityWallet");
    // The wallet must be 0x plus 40 hex digits, and the all-zero value is rejected.
    if (!wallet.matches("0x[0-9a-fA-F]{40}") || wallet.matches("0x0{40}")) throw new IllegalArgumentException();
    return key.toString();
  }

  @ReactMethod public void load(ReadableMap request, Promise promise) { request(request, false, promise); }
  @ReactMethod public void show(ReadableMap request, Promise promise) { request(request, true, promise); }

  private void request(ReadableMap request, boolean show, Promise promise) {
    main.post(() -> {
      Operation operation = new Operation(); operation.promise = promise;
      try {
      String provider = request.getString("provider");
      // Checks run in order: provider enabled, foreground activity, valid key and operation id.
      // BUSY is claimed only after these pass, so a rejected call never holds it.
      if (!enabled || !appIds.containsKey(provider)) { promise.reject("consent_required", "Native ads are disabled or lack consent"); return; }
      Activity activity = getCurrentActivity();
      if (activity == null || activity.isFinishing() || activity.isDestroyed() || !activity.hasWindowFocus()) { promise.reject("cancelled", "No foreground host"); return; }
      operation.key = key(request);
      operation.id = request.getString("operationId");
      if (operation.id == null || !operation.id.matches("[a-f0-9]{32}")) throw new IllegalArgumentException();
      if (!BUSY.compareAndSet(false, true)) { promise.reject("busy", "Ad operation in progress"); return; }
      operation.request = request;
      operation.show = show;
      operation.driver = drivers.get(provider);
      operation.activity = activity;
      active = operation;
      // A cache hit hands the ad over to the operation and empties the cache, so the same preload
      // is never used twice.
      if (cached != null && cached.key.equals(operation.key)) { operation.ad = cached.ad; cached = null; loaded(operation); return; }
      // A request with a different key discards the existing preload.
      clearCache(); String appId = appIds.get(provider);
      // May run later, after SDK initialization, so it re-checks done, cancelled and window focus
      // when it actually runs.
      Runnable load = () -> {
        if (operation.done) return;
        if (operation.cancelled) { fail(operation, "cancelled"); return; }
        if (!activity.hasWindowFocus()) { fail(operation, "cancelled"); return; }
        operation.driver.load(activity, request, ad -> main.post(() -> {
          // An ad that arrives after the operation finished is released rather than leaked.
          if (operation.done) { operation.driver.release(ad); return; }
          if (operation.cancelled) { operation.driver.release(ad); fail(operation, "cancelled"); return; }
          operation.ad = ad; loaded(operation);
        }), error -> main.post(() -> sdkError(operation, error)));
      };
      // The SDK's manifest components must be enabled before initialize touches them.
      setComponents(provider, true);
      if (INITIALIZED.contains(provider)) { load.run(); return; }
      // The provider is marked initialized and its id is pinned only once the SDK reports ready.
      operation.driver.initialize(getReactApplicationContext(), appId, () -> main.post(() -> { INITIALIZED.add(provider); PINNED_IDS.put(provider, appId); load.run(); }), error -> main.post(() -> sdkError(operation, error)));
      } catch (Exception error) { if (active == operation) fail(operation, "adapter_error"); else promise.reject("invalid_params", "Invalid native ad request"); }
    });
  }

  private void loaded(Operation operation) {
    if (operation.done || operation.cancelled) return;
    // A load without show resolves as soon as the ad is cached.
    if (!operation.show) {
      // Preloaded ads are kept for one minute.
      Cached item = new Cached(); item.key = operation.key; item.driver = operation.driver; item.ad = operation.ad; cached = item; operation.done = true; active = null; BUSY.set(false); operation.promise.resolve(null);
      // The timer clears only this item. A newer preload stored within the minute survives.
      main.postDelayed(() -> { if (cached == item) clearCache(); }, 60_000);
      return;
    }
    if (!operation.activity.hasWindowFocus()) { fail(operation, "cancelled"); return; }
    // From here, SDK errors are held back until the ad closes.
    operation.presenting = true;
    try {
    // A reward counts only while the operation is still live and not cancelled.
    operation.driver.show(operation.activity, operation.ad, () -> main.post(() -> { if (!operation.done && !operation.cancelled) operation.earned = true; }),
      () -> main.post(() -> {
        if (operation.done) return;
        if (operation.cancelled) { fail(operation, "cancelled"); return; }
        // An error held back during presentation becomes the rejection reason at close.
        if (operation.failure != null) { fail(operation, operation.failure); return; }
        // A close without an earned callback is reported as dismissed.
        WritableMap result = Arguments.createMap(); result.putString("outcome", operation.earned ? "reward_earned" : "dismissed");
        operation.done = true; active = null; BUSY.set(false); operation.driver.release(operation.ad); operation.promise.resolve(result);
      }),
      error -> main.post(() -> sdkError(operation, error)));
    } catch (Exception error) { fail(operation, "adapter_error"); }
  }

  @ReactMethod public void cancel(String operationId, Promise promise) {
    // Cancelling does not reject at once. The operation's next callback rejects it with
    // "cancelled". The cache is cleared even when the id does not match.
    main.post(() -> { if (active != null && active.id.equals(operationId)) active.cancelled = true; clearCache(); promise.resolve(null); });
  }

  @Override public void invalidate() {
    // Runs on the main handler like every other state change, then disables each provider's
    // components, ignoring any per-provider failure.
    main.post(() -> { enabled = false; appIds.clear(); cancelActive(); for (String provider : drivers.keySet()) { try { setComponents(provider, false); } catch (Exception ignored) {} } });
    super.invalidate();
  }
}
