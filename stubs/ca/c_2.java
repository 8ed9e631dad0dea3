// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package ca;

import java.util.HashMap;
import java.util.Map;

/** Map builder: a() builder, c(k, v) one pair, f(...) seven pairs. */
public final class c_2 {
  public static <K, V> Builder<K, V> a() {
    return new Builder<>();
  }

  public static <K, V> Map<K, V> c(K k1, V v1) {
    return c_2.<K, V>a().b(k1, v1).a();
  }

  public static <K, V> Map<K, V> f(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6, K k7, V v7) {
    return c_2.<K, V>a().b(k1, v1).b(k2, v2).b(k3, v3).b(k4, v4).b(k5, v5).b(k6, v6).b(k7, v7).a();
  }

  public static final class Builder<K, V> {
    private final Map<K, V> map = new HashMap<>();

    public Builder<K, V> b(K key, V value) {
      map.put(key, value);
      return this;
    }

    public Map<K, V> a() {
      return map;
    }
  }
}
