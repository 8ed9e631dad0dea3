// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
  int size();

  boolean getBoolean(int index);

  int getInt(int index);

  String getString(int index);

  ArrayList<Object> toArrayList();
}
