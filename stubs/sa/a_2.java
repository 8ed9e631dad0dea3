// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package sa;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A native module's or view manager's name, as the host reads it. */
@Retention(RetentionPolicy.RUNTIME)
public @interface a_2 {
  String name();
}
