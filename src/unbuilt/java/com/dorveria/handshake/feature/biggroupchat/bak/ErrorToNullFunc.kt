/*
 * Maps any error to null so the zipped load still emits.
 */
package com.dorveria.handshake.feature.biggroupchat.bak

import rx.functions.Func1

internal object ErrorToNullFunc : Func1<Throwable, Nothing?> {
    override fun call(throwable: Throwable?): Nothing? {
        return null
    }
}
