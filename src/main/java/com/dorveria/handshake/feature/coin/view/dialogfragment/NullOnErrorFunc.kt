package com.dorveria.handshake.feature.coin.view.dialogfragment

import rx.functions.Func1

/**
 * Maps any throwable, including null, to a null value and ignores its contents.
 */
internal object NullOnErrorFunc : Func1<Throwable?, Void> {

    override fun call(t: Throwable?): Void? {
        return null
    }
}
