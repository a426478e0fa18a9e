/*
 * Completion callback for the quit-listening dialog result; does nothing.
 */
package com.dorveria.handshake.feature.invitation

import io.reactivex.functions.Action

internal object QuitListeningEmptyAction : Action {
    override fun run() {
    }
}
