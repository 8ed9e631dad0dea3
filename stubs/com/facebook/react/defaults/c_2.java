// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react.defaults;

import android.content.Context;

import com.facebook.react.ReactHost;
import com.facebook.react.k0_2;

/** The default ReactHost factory. */
public final class c_2 {
  public static ReactHost d(Context context, k0_2 reactNativeHost, Object jsRuntimeFactory, int mask, Object marker) {
    return new ReactHost() {};
  }
}
