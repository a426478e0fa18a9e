/*
 * A Throwable consumer that discards every error it receives, doing nothing.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import io.reactivex.functions.Consumer

internal object ErrorIgnorer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        // ignore
    }
}
