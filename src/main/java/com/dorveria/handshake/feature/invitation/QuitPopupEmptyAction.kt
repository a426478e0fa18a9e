/*
 * Completion callback for the quit-chat-station dialog result; does nothing.
 */
package com.dorveria.handshake.feature.invitation

import io.reactivex.functions.Action

internal object QuitPopupEmptyAction : Action {
    override fun run() {
    }
}
