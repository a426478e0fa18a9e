/*
 * Shared RxJava error consumer that swallows every Throwable and takes no action.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }

}
