// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

/** Holds the packages that JavaScript's native modules and view managers come from. */
public class ReactInstanceManager {
  private final List<ReactPackage> packages;

  ReactInstanceManager(List<ReactPackage> packages) {
    this.packages = packages;
  }

  public List<ReactPackage> getPackages() {
    return new ArrayList<>(packages);
  }
}
