/*
 * Maps any non-null throwable to a null result, discarding the error.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import rx.functions.Func1

internal object NullOnError : Func1<Throwable, Void?> {
    override fun call(throwable: Throwable): Void? {
        return null
    }
}
