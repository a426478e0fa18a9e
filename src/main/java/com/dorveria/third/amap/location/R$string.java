/*
 * Holds the integer resource ID constant for the app_name string.
 */
package com.dorveria.third.amap.location;

public final class R$string {
    private R$string() {
    }

    public static final int app_name = 2131820574;
}
