/*
 * A shared RxJava Action whose run does nothing, for call sites that need one.
 */
package com.dorveria.handshake.feature.browser.controller

import io.reactivex.functions.Action

object EmptyAction : Action {

    override fun run() {
        // Do nothing
    }
}
