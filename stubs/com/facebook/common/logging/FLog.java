// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.common.logging;

import android.util.Log;

/** The host's logger. */
public final class FLog {
  public static void i(String tag, String message) {
    Log.i(tag, message);
  }
}
