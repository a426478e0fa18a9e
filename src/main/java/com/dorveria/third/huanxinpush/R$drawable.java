/*
 * Holds the integer resource ID of the notification status icon drawable.
 */
package com.dorveria.third.huanxinpush;

public final class R$drawable {
    private R$drawable() {
    }

    public static final int stat_sys_third_app_notify = 2131231867;
}
