/*
 * Process-wide click gate: the first call passes, and later calls pass only when more than 0.5 s
 * (500,000,000 ns) has gone by since the last accepted call.
 */
package com.dorveria.handshake.common.html;

public final class ClickDebounce {
    private static boolean accept = true;
    private static long lastTime;

    public static boolean tryAcquire() {
        long now = System.nanoTime();
        boolean result;
        if (accept) {
            accept = false;
            result = true;
        } else if (now - lastTime > 500000000L) {
            result = true;
        } else {
            result = false;
        }
        if (result) {
            // Only accepted calls move lastTime: accept at 0 s, reject at 0.3 s, accept at 0.6 s.
            lastTime = now;
        }
        return result;
    }
}
