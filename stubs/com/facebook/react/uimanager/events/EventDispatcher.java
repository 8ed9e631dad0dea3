// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react.uimanager.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands every dispatched event to the listeners, as the host hands them to JavaScript. */
public class EventDispatcher {
  private final List<RCTEventEmitter> listeners = new CopyOnWriteArrayList<>();

  public void addListener(RCTEventEmitter listener) {
    listeners.add(listener);
  }

  public void dispatchEvent(Event event) {
    listeners.forEach(listener -> listener.receiveEvent(event.getViewTag(), event.getEventName(), event.getEventData()));
  }
}
