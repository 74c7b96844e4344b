/*
 * Argument checks for the ad SDK's public entry points and the network adapters: a null where an
 * object is required fails at once with a NullPointerException instead of deep inside a load.
 */
package com.lansania.common;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }
}
