// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react.common.build;

/** The host's build flags. */
public final class ReactBuildConfig {
  public static final boolean DEBUG = false;
}
