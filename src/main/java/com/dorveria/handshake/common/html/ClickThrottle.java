/*
 * Applies the same 0.5 s gate as ClickDebounce but keeps its own static state. canClick() and
 * isValidClick() are aliases of tryAcquire() and share that state, so one accepted call blocks all
 * three for 0.5 s.
 */
package com.dorveria.handshake.common.html;

public final class ClickThrottle {
    private static boolean first = true;
    private static long lastTime;

    public static boolean tryAcquire() {
        long now = System.nanoTime();
        boolean result;
        // The first call after the class loads always passes, whatever lastTime holds.
        if (first) {
            first = false;
            result = true;
        } else if (now - lastTime > 500000000L) {
            result = true;
        } else {
            result = false;
        }
        if (result) {
            lastTime = now;
        }
        return result;
    }

    public static boolean canClick() {
        return tryAcquire();
    }

    public static boolean isValidClick() {
        return tryAcquire();
    }
}
