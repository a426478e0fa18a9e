/*
 * A shared RxJava error consumer that drops every Throwable it receives.
 */
package com.dorveria.handshake.feature.browser.controller

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        // Ignore the error
    }
}
