package com.dorveria.handshake.feature.maskedball.view.dialog

import io.reactivex.functions.Consumer

/**
 * Passed as the error handler so a timer error does not reach RxJava's global error handler.
 */
internal class EmptyErrorConsumer : Consumer<Throwable>{
    override fun accept(t: Throwable) {
        // Errors of the dismiss timer are ignored.
    }
}
