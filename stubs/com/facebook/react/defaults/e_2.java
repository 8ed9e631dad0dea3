// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react.defaults;

import android.app.Application;

import com.facebook.react.k0_2;

/** The default host. */
public abstract class e_2 extends k0_2 {
  protected e_2(Application application) {
    super(application);
  }
}
