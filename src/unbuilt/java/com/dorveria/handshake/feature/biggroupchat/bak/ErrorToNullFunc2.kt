/*
 * Replaces any error with null, keeping the combined load from failing.
 */
package com.dorveria.handshake.feature.biggroupchat.bak

import rx.functions.Func1

internal object ErrorToNullFunc2 : Func1<Throwable, Nothing?> {
    override fun call(throwable: Throwable?): Nothing? {
        return null
    }
}
