/*
 * Lets allow return true at most once per interval, measured on the monotonic nanoTime clock. The
 * first call always passes and starts the interval.
 */
package com.dorveria.handshake.common.html

class RateLimiter(intervalMillis: Long) {
    private val intervalNanos: Long = intervalMillis * 1_000_000L
    private var lastTickNanos: Long = 0L
    private var firstCall: Boolean = true

    fun allow(): Boolean {
        val now = System.nanoTime()
        val shouldEmit = if (firstCall) {
            firstCall = false
            true
        } else {
            // Strictly greater, so a call exactly one interval later is refused.
            now - lastTickNanos > intervalNanos
        }
        if (shouldEmit) {
            lastTickNanos = now
        }
        return shouldEmit
    }
}
