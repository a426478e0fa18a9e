/*
 * Shared flatMap step that destroys the engine after a leave attempt, whatever its outcome, and
 * emits the leave flag paired with the destroy result, e.g. (false, true).
 */
package com.dorveria.handshake.rtc

import com.dorveria.handshake.common.model.Pair as ZipData2
import rx.Observable
import rx.functions.Func1

internal class DestroyAfterLeaveMapper private constructor() : Func1<Boolean, Observable<ZipData2<Boolean, Boolean>>> {
    companion object {
        val instance = DestroyAfterLeaveMapper()
    }

    override fun call(leftChannel: Boolean): Observable<ZipData2<Boolean, Boolean>> {
        return destroyEngine().map(PairWithFlagMapper(leftChannel))
    }

}
