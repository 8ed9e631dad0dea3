package io.refiner.shared.ext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nj.s_2;

import uk.a0_2;
import uk.c_2;
import uk.d0_2;
import uk.d_2;
import uk.j_2;
import uk.k_2;

import zi.l0_2;
import zi.q_2;

public final class SerializationExtKt {
    public static final d_2 toJsonArray(Object[] $this$toJsonArray) {
        s_2.f($this$toJsonArray, "<this>");
        ArrayList arrayList = new ArrayList($this$toJsonArray.length);
        for (Object it : $this$toJsonArray) {
            arrayList.add(toJsonElement(it));
        }
        return new d_2(arrayList);
    }

    public static final d_2 toJsonArray(Iterable<?> iterable) {
        s_2.f(iterable, "<this>");
        ArrayList arrayList = new ArrayList(q_2.t(iterable, 10));
        for (Object it : iterable) {
            arrayList.add(toJsonElement(it));
        }
        return new d_2(arrayList);
    }

    /**
     * Returns a new object, and on a key clash updateJsonObject wins: {a:1,b:2} plus {b:3} gives
     * {a:1,b:3}.
     */
    public static final d0_2 addUpdateJsoObject(d0_2 $this$addUpdateJsoObject, d0_2 updateJsonObject) {
        s_2.f($this$addUpdateJsoObject, "<this>");
        s_2.f(updateJsonObject, "updateJsonObject");
        Map updatedMap = l0_2.u($this$addUpdateJsoObject);
        for (Map.Entry<String, j_2> entry : updateJsonObject.entrySet()) {
            updatedMap.put(entry.getKey(), entry.getValue());
        }
        return new d0_2(updatedMap);
    }

    /**
     * Checks run in this order. Only Lists and arrays become arrays, so a Set, a null or any other
     * type falls through to the final fallback.
     */
    public static final j_2 toJsonElement(Object $this$toJsonElement) {
        if ($this$toJsonElement instanceof Number) {
            return k_2.b((Number) $this$toJsonElement);
        }
        if ($this$toJsonElement instanceof Boolean) {
            return k_2.a((Boolean) $this$toJsonElement);
        }
        if ($this$toJsonElement instanceof String) {
            return k_2.c((String) $this$toJsonElement);
        }
        if ($this$toJsonElement instanceof Object[]) {
            return toJsonArray((Object[]) $this$toJsonElement);
        }
        if ($this$toJsonElement instanceof List) {
            return toJsonArray((Iterable) $this$toJsonElement);
        }
        if ($this$toJsonElement instanceof Map) {
            return toJsonObject((Map) $this$toJsonElement);
        }
        // Checked after List and Map, so an element that is also one of those is rebuilt entry by
        // entry rather than returned as is.
        if ($this$toJsonElement instanceof j_2) {
            return (j_2) $this$toJsonElement;
        }
        return a0_2.INSTANCE;
    }

    /**
     * Keys go through String.valueOf, so a null key becomes "null" and keys with equal text, such
     * as 1 and "1", collapse with the later entry winning. LinkedHashMap keeps the input's
     * iteration order.
     */
    public static final d0_2 toJsonObject(Map<?, ?> map) {
        s_2.f(map, "<this>");
        Map stringKeyedMap = new LinkedHashMap(l0_2.d(map.size()));
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            stringKeyedMap.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        Map jsonMap = new LinkedHashMap(l0_2.d(stringKeyedMap.size()));
        Iterator iterator = stringKeyedMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            jsonMap.put(entry.getKey(), toJsonElement(entry.getValue()));
        }
        return new d0_2(jsonMap);
    }

    /**
     * Returns null for null input.
     */
    public static final String toJsonString(Object $this$toJsonString) {
        if ($this$toJsonString != null) {
            c_2.a_2 json = c_2.d;
            j_2 element = toJsonElement($this$toJsonString);
            json.a();
            String result = json.c(j_2.Companion.serializer(), element);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
