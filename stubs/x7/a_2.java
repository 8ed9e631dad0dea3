// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package x7;

import android.util.Log;

/** The host's logger. */
public final class a_2 {
  public static void b(String tag, String message) {
    Log.i(tag, message);
  }
}
