// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();

  ReactHost getReactHost();
}
