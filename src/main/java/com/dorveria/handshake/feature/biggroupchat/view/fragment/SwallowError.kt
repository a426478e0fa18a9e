/*
 * Turns any throwable, even a null one, into a null result, so the error is dropped.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import rx.functions.Func1

internal object SwallowError : Func1<Throwable, Void?> {
    override fun call(throwable: Throwable?): Void? {
        return null
    }
}
