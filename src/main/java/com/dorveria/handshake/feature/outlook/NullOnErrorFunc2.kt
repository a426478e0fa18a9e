/*
 * onErrorReturn handler for the location-based talk room, emitting null on error.
 */
package com.dorveria.handshake.feature.outlook

import rx.functions.Func1

object NullOnErrorFunc2 : Func1<Throwable?, Nothing?> {
    override fun call(err: Throwable?): Nothing? =null
}
