package io.refiner.shared.ext

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

// Kotlin's view of the Java facade SerializationExtKt, whose statics Kotlin cannot import as
// extensions.

fun Any?.toJsonElement(): JsonElement = SerializationExtKt.toJsonElement(this)

fun Map<*, *>.toJsonObject(): JsonObject = SerializationExtKt.toJsonObject(this)

fun Any?.toJsonString(): String? = SerializationExtKt.toJsonString(this)

fun JsonObject.addUpdateJsoObject(updateJsonObject: JsonObject): JsonObject =
    SerializationExtKt.addUpdateJsoObject(this, updateJsonObject)
