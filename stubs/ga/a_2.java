// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package ga;

/** The host's build flags: b is the debug build. */
public final class a_2 {
  public static final boolean b = false;
}
