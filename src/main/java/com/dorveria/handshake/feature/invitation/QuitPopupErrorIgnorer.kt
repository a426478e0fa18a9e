/*
 * Error callback for the quit-chat-station dialog result; drops every error.
 */
package com.dorveria.handshake.feature.invitation

import io.reactivex.functions.Consumer

internal object QuitPopupErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
