package io.refiner.shared.api;

import nj.s_2;

import yi.n_2;

public final class ApiKt {

    /**
     * Returns the base URL for the given environment.
     *
     * @return The base URL for the given environment.
     */
    public static final String getBaseUrl(Environment environment) {
        s_2.f(environment, "environment");
        // DEV and TEST share one branch, and PROD returns the same host, so every listed
        // environment resolves to one URL.
        switch (environment) {
            case DEV:
            case TEST:
                return "https://api.refiner.io";
            case PROD:
                return "https://api.refiner.io";
            default:
                // Reached only if a constant is added to Environment without a case here.
                throw new n_2();
        }
    }

    public static final String getUrl(Environment environment) {
        s_2.f(environment, "environment");
        return getBaseUrl(environment);
    }
}
