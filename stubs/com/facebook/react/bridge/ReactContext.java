// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/** The host's side of a running app: its current activity, lifecycle, JS modules and events. */
public class ReactContext extends ContextWrapper {
  private final List<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArrayList<>();
  private final List<ActivityEventListener> activityListeners = new CopyOnWriteArrayList<>();
  private final List<BiConsumer<String, Object>> deviceEventListeners = new CopyOnWriteArrayList<>();
  private final EventDispatcher eventDispatcher = new EventDispatcher();
  private final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter =
      (eventName, data) -> deviceEventListeners.forEach(listener -> listener.accept(eventName, data));
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleListeners.add(listener);
  }

  public void removeLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleListeners.remove(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityListeners.add(listener);
  }

  public void removeActivityEventListener(ActivityEventListener listener) {
    activityListeners.remove(listener);
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
    lifecycleListeners.forEach(LifecycleEventListener::onHostResume);
  }

  public void onHostPause() {
    lifecycleListeners.forEach(LifecycleEventListener::onHostPause);
  }

  public void onHostDestroy() {
    lifecycleListeners.forEach(LifecycleEventListener::onHostDestroy);
    currentActivity = null;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    activityListeners.forEach(listener -> listener.onActivityResult(activity, requestCode, resultCode, data));
  }

  /** Only the device event emitter is served: it hands each event to the listeners added below. */
  public <T> T getJSModule(Class<T> jsInterface) {
    // Any other interface throws ClassCastException in this stub, unlike React Native, which
    // returns a proxy for each JavaScript module interface.
    return jsInterface.cast(deviceEventEmitter);
  }

  public void addDeviceEventListener(BiConsumer<String, Object> listener) {
    deviceEventListeners.add(listener);
  }

  public EventDispatcher getEventDispatcher() {
    return eventDispatcher;
  }
}
