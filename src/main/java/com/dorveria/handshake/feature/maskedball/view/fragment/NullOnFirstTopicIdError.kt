/*
 * Replaces any mentor board error with a null keyword item.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import rx.functions.Func1

internal object NullOnFirstTopicIdError : Func1<Throwable, Nothing?> {

    override fun call(error: Throwable): Nothing? {
        return null
    }
}
