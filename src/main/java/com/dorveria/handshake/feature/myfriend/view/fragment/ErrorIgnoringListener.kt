/*
 * Takes any Throwable and discards it, with no logging or rethrow.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import io.reactivex.functions.Consumer

internal object ErrorIgnoringListener : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {}
}
