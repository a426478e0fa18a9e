/*
 * Replaces any error with a null result, whatever the throwable.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import rx.functions.Func1

internal object ErrorToNull : Func1<Throwable, Void?> {
    override fun call(throwable: Throwable): Void? {
        return null
    }
}
