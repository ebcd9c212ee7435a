package com.brabevio.sdk.oversea.core.utils;

public class Preconditions {
    /**
     * Throws NullPointerException naming the argument when it is null.
     */
    public static void checkNotNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
