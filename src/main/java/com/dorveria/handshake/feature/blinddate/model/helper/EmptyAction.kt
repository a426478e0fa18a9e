/*
 * A no-op Action used where an Rx completion callback is required.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import io.reactivex.functions.Action

internal object EmptyAction : Action {

    override fun run() {
        // ignore
    }
}
