// Stand-in for the React Native native library loader (no native code runs on the JVM).
package com.facebook.soloader;

import android.content.Context;

public final class SoLoader {
  /** Loads React Native's native libraries: there are none on the JVM. */
  public static void init(Context context, Object soMapping) {}
}
