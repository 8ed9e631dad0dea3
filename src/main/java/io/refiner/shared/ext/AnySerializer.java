package io.refiner.shared.ext;

import nj.s_2;

import pk.b_2;

import rk.f_2;
import rk.m_2;

import sk.e_2;

import uk.i_2;
import uk.t_2;

public final class AnySerializer implements b_2 {
    public static final AnySerializer INSTANCE = new AnySerializer();
    /**
     * Built once and shared by every use of INSTANCE.
     */
    private static final f_2 descriptor = m_2.e("Any", new f_2[0], null, 4, null);

    private AnySerializer() {
    }

    @Override
    public Object deserialize(e_2 decoder) {
        s_2.f(decoder, "decoder");
        // Any decoder that is not an i_2 fails this cast with ClassCastException.
        return ((i_2) decoder).l();
    }

    @Override
    public f_2 getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(sk.f_2 encoder, Object value) {
        s_2.f(encoder, "encoder");
        // Goes through toJsonElement, so unsupported types are written as its fallback element
        // rather than failing.
        s_2.f(value, "value");
        ((t_2) encoder).m(SerializationExtKt.toJsonElement(value));
    }
}
