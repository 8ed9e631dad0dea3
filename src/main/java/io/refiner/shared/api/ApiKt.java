/*
 * Maps an Environment to the base URL that API requests use; getUrl adds nothing and returns
 * exactly what getBaseUrl gives for the same environment.
 */
package io.refiner.shared.api;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class ApiKt {

    /**
     * Returns the base URL for the given environment.
     *
     * @return The base URL for the given environment.
     */
    public static final String getBaseUrl(Environment environment) {
        Intrinsics.checkNotNullParameter(environment, "environment");
        // DEV and TEST share one branch, and all three cases currently return the same string; the
        // default branch throws only for a constant with no case here.
        switch (environment) {
            case DEV:
            case TEST:
                return "https://api.refiner.io";
            case PROD:
                return "https://api.refiner.io";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public static final String getUrl(Environment environment) {
        Intrinsics.checkNotNullParameter(environment, "environment");
        return getBaseUrl(environment);
    }
}
