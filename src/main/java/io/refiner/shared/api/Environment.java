package io.refiner.shared.api;

import fj.a_2;

import kotlin.enums.EnumEntries;

public enum Environment {
    /**
     * values() returns these in declaration order: DEV, TEST, PROD.
     */
    DEV, TEST, PROD;

    /**
     * Built once, so getEntries returns the same instance on every call.
     */
    private static final EnumEntries entries = a_2.a(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
