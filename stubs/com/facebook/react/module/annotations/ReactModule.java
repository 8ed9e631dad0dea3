// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react.module.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A native module's or view manager's name, as the host reads it. */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReactModule {
  String name();
}
