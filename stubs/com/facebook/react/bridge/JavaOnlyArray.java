// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;

/** An array held in Java, as JavaScript hands one to a native method. */
public class JavaOnlyArray implements WritableArray {
  private final ArrayList<Object> values;

  private JavaOnlyArray(Object... values) {
    this.values = new ArrayList<>(Arrays.asList(values));
  }

  public static JavaOnlyArray of(Object... values) {
    return new JavaOnlyArray(values);
  }

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public boolean getBoolean(int index) {
    return (Boolean) values.get(index);
  }

  @Override
  public int getInt(int index) {
    return ((Number) values.get(index)).intValue();
  }

  @Override
  public String getString(int index) {
    return (String) values.get(index);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    return new ArrayList<>(values);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
