/*
 * Replaces any error of the answer request with a null item.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import rx.functions.Func1

internal object NullOnAnswerError : Func1<Throwable, Nothing?> {

    override fun call(error: Throwable): Nothing? {
        return null
    }
}
