/*
 * Error callback for the quit-listening dialog result; drops every error.
 */
package com.dorveria.handshake.feature.invitation

import io.reactivex.functions.Consumer

internal object QuitListeningErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
