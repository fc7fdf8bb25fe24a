/*
 * Precondition guards that throw unchecked exceptions with a readable message, plus a
 * null-tolerant equality check. notNull throws NullPointerException, bool throws
 * IllegalArgumentException, and the SDK checks throw IllegalStateException.
 */
package com.dorralio.livesafesdk.utils;

import com.dorralio.livesafesdk.base.ZensaRixSDK;

public final class Validate {

    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("'" + name + "' cannot be null");
        }
    }

    public static void bool(boolean value, String message) {
        if (!value) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void sdk() {
        if (ZensaRixSDK.getInstance() == null) {
            throw new IllegalStateException("ZensaRixSDK has not been authenticated! Call ZensaRixSDK.create() to authenticate SDK");
        }
    }

    public static void userExists() {
        // Runs the SDK check first, so a missing SDK gets its own message instead of a
        // NullPointerException on getUser().
        Validate.sdk();
        if (ZensaRixSDK.getInstance().getUser() == null) {
            throw new IllegalStateException("Session has not been started! Did you forget to call ZensaRixSDK.startSession()?");
        }
    }

    /**
     * Two nulls are equal and a single null is unequal; otherwise the result is a.equals(b). For
     * example, (null, null) is true and ("x", null) is false.
     */
    public static <T> boolean equals(T a, T b) {
        final boolean isNull = a == null && b == null;
        final boolean isEqual = a != null && b != null && a.equals(b);
        return isNull || isEqual;
    }

}
