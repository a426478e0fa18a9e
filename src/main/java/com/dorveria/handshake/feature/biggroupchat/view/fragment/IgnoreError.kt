/*
 * Returns null for any throwable, even a null one, dropping the error.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import rx.functions.Func1

internal object IgnoreError : Func1<Throwable, Void?> {
    override fun call(throwable: Throwable?): Void? {
        return null
    }
}
