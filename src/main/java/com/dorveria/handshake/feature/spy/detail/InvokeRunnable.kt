/*
 * Adapts a Kotlin lambda into a Runnable instance for Handler posting.
 */
package com.dorveria.handshake.feature.spy.detail

class InvokeRunnable(private val action: () -> Unit) : Runnable {

    override fun run() {
        action()
    }

}
