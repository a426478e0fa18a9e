/*
 * Holds the integer resource ID of the raw resource named keep.
 */
package com.dorveria.third.huanxin;

public final class R$raw {
    private R$raw() {
    }

    public static final int keep = 2131755008;
}
