// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react.defaults;

import android.content.Context;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;

/** The default ReactHost factory. */
public final class DefaultReactHost {
  public static ReactHost getDefaultReactHost(Context context, ReactNativeHost reactNativeHost) {
    return new ReactHost() {};
  }
}
