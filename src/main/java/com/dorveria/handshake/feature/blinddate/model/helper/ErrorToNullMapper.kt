/*
 * Maps any error to null for use with onErrorReturn.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import rx.functions.Func1

object ErrorToNullMapper : Func1<Throwable, Nothing?> {
    override fun call(t: Throwable?): Nothing? {
        return null
    }
}
