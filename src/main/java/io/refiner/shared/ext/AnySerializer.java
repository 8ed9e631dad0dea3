/*
 * Lets kotlinx.serialization handle values of unknown static type by routing them through JSON
 * trees: decoding yields a raw JsonElement, and encoding first converts the value with
 * SerializationExtKt.toJsonElement. It works only with the JSON format, since both directions cast
 * to the JSON-specific decoder or encoder.
 */
package io.refiner.shared.ext;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonEncoder;

public final class AnySerializer implements KSerializer<Object> {
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final AnySerializer INSTANCE = new AnySerializer();
    /**
     * A class descriptor named Any with no elements, so formats see no declared fields and the
     * JSON element carries the whole structure.
     */
    private static final SerialDescriptor descriptor = SerialDescriptorsKt.buildClassSerialDescriptor("Any", new SerialDescriptor[0], builder -> Unit.INSTANCE);

    private AnySerializer() {
    }

    @Override
    public Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        // Any decoder that is not a JsonDecoder fails this cast with ClassCastException.
        return ((JsonDecoder) decoder).decodeJsonElement();
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        // The value must be non-null, and the encoder must be a JsonEncoder or the cast fails; any
        // value toJsonElement does not recognise is written as JSON null.
        Intrinsics.checkNotNullParameter(value, "value");
        ((JsonEncoder) encoder).encodeJsonElement(SerializationExtKt.toJsonElement(value));
    }
}
