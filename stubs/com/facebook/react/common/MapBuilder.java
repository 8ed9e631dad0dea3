// Stand-in for React Native's runtime (native Android code that cannot run on the JVM): only the members this app calls.
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

/** Map builder: builder(), of(k, v) one pair, of(...) seven pairs. */
public final class MapBuilder {
  public static <K, V> Builder<K, V> builder() {
    return new Builder<>();
  }

  public static <K, V> Map<K, V> of(K k1, V v1) {
    return MapBuilder.<K, V>builder().put(k1, v1).build();
  }

  public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6, K k7, V v7) {
    return MapBuilder.<K, V>builder().put(k1, v1).put(k2, v2).put(k3, v3).put(k4, v4).put(k5, v5).put(k6, v6).put(k7, v7).build();
  }

  public static final class Builder<K, V> {
    private final Map<K, V> map = new HashMap<>();

    public Builder<K, V> put(K key, V value) {
      map.put(key, value);
      return this;
    }

    public Map<K, V> build() {
      return map;
    }
  }
}
