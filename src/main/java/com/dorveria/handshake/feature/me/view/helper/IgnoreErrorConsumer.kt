/*
 * Error callback that does nothing, so errors on the dialog's count stream are dropped.
 */
package com.dorveria.handshake.feature.me.view.helper

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
