/*
 * Completion callback that does nothing, passed with IgnoreErrorConsumer to the dialog's count
 * subscription.
 */
package com.dorveria.handshake.feature.me.view.helper

import io.reactivex.functions.Action

object NoOpAction : Action {
    override fun run() {
    }
}
