/*
 * Lists the three environments that ApiKt maps to URLs, with an entries list built once from
 * values().
 */
package io.refiner.shared.api;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Environment {
    DEV, TEST, PROD;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
