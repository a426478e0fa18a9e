package com.dorveria.handshake

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper at least once, and again until [until] holds or [timeoutMillis] pass, so
 * work that a background thread hands to the main thread lands. With a [step], each turn also moves
 * the looper's clock on by it, for delayed posts.
 */
fun settle(step: Duration? = null, timeoutMillis: Long = 5000, until: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    do {
        if (step == null) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
        Thread.sleep(5)
    } while (!until() && System.currentTimeMillis() < deadline)
}
