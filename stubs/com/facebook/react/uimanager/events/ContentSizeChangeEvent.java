// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class ContentSizeChangeEvent extends Event {
  private final int width;
  private final int height;

  public ContentSizeChangeEvent(int viewTag, int width, int height) {
    super(-1, viewTag);
    this.width = width;
    this.height = height;
  }

  @Override
  public String getEventName() {
    return "topContentSizeChange";
  }

  @Override
  protected WritableMap getEventData() {
    WritableMap data = Arguments.createMap();
    data.putDouble("width", width);
    data.putDouble("height", height);
    return data;
  }
}
