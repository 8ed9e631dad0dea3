// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  /** Loads the new architecture's native libraries: there are none on the JVM. */
  public static void load() {}
}
