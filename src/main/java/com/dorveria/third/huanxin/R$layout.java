/*
 * Holds the integer layout resource ID for the simple notification layout.
 */
package com.dorveria.third.huanxin;

public final class R$layout {
    private R$layout() {
    }

    public static final int em_simple_notification = 2131493021;
}
