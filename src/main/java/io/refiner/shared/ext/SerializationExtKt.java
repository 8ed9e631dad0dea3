/*
 * Converts plain values into kotlinx.serialization JSON trees: toJsonElement picks a conversion by
 * runtime type, and toJsonArray and toJsonObject call back into it for every element, so nesting
 * of any depth is converted. toJsonString turns the tree into text, and addUpdateJsoObject merges
 * two objects into a new one.
 */
package io.refiner.shared.ext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;

public final class SerializationExtKt {
    /**
     * Keeps element order; each element is converted on its own, so an unsupported one becomes
     * JSON null instead of failing the whole array.
     */
    public static final JsonArray toJsonArray(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        ArrayList arrayList = new ArrayList(array.length);
        for (Object it : array) {
            arrayList.add(toJsonElement(it));
        }
        return new JsonArray(arrayList);
    }

    /**
     * The list is presized to the collection's size when the iterable is a Collection, otherwise
     * to 10.
     */
    public static final JsonArray toJsonArray(Iterable<?> iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (Object it : iterable) {
            arrayList.add(toJsonElement(it));
        }
        return new JsonArray(arrayList);
    }

    /**
     * Neither input is changed: the receiver is copied and entries from updateJsonObject overwrite
     * equal keys, so {"a":1,"b":2} merged with {"b":3} gives {"a":1,"b":3}, with new keys appended
     * after the existing ones.
     */
    public static final JsonObject addUpdateJsoObject(JsonObject jsonObject, JsonObject updateJsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        Intrinsics.checkNotNullParameter(updateJsonObject, "updateJsonObject");
        Map updatedMap = MapsKt.toMutableMap(jsonObject);
        for (Map.Entry<String, JsonElement> entry : updateJsonObject.entrySet()) {
            updatedMap.put(entry.getKey(), entry.getValue());
        }
        return new JsonObject(updatedMap);
    }

    /**
     * The check order matters: JsonObject is a Map and JsonArray a List, so they are rebuilt by
     * the branches above and only other JsonElements pass through unchanged. Only List becomes an
     * array, so a Set, a Character, null or any other type becomes JsonNull; an Integer 5 becomes
     * the primitive 5.
     */
    public static final JsonElement toJsonElement(Object value) {
        if (value instanceof Number) {
            return JsonElementKt.JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return JsonElementKt.JsonPrimitive((Boolean) value);
        }
        if (value instanceof String) {
            return JsonElementKt.JsonPrimitive((String) value);
        }
        if (value instanceof Object[]) {
            return toJsonArray((Object[]) value);
        }
        if (value instanceof List) {
            return toJsonArray((Iterable) value);
        }
        if (value instanceof Map) {
            return toJsonObject((Map) value);
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        return JsonNull.INSTANCE;
    }

    /**
     * Keys become strings with String.valueOf, so a key 1 and a key "1" collide and the value met
     * later in iteration wins, and a null key becomes "null". Values are converted only in the
     * second pass, once the keys are settled.
     */
    public static final JsonObject toJsonObject(Map<?, ?> map) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        Map stringKeyedMap = new LinkedHashMap(MapsKt.mapCapacity(map.size()));
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            stringKeyedMap.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        Map jsonMap = new LinkedHashMap(MapsKt.mapCapacity(stringKeyedMap.size()));
        Iterator iterator = stringKeyedMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            jsonMap.put(entry.getKey(), toJsonElement(entry.getValue()));
        }
        return new JsonObject(jsonMap);
    }

    /**
     * Returns null for null input instead of the text null; otherwise the compact encoding of the
     * tree, so a map of "a" to a list of 1 and true gives {"a":[1,true]}.
     */
    public static final String toJsonString(Object value) {
        if (value != null) {
            return Json.Default.encodeToString(JsonElement.Companion.serializer(), toJsonElement(value));
        }
        return null;
    }
}
