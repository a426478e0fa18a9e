/*
 * Unboxes a nullable Boolean, using the given default for null (false for orFalse()).
 */
package com.dorveria.handshake.common.html;

public final class BooleanUtils {
    public static boolean orDefault(Boolean booleanValue, boolean defaultValue) {
        return booleanValue != null ? booleanValue : defaultValue;
    }

    public static boolean orFalse(Boolean booleanValue) {
        return orDefault(booleanValue, false);
    }
}
