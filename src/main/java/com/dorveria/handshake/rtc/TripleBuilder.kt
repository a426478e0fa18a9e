/*
 * Puts the captured join flag in front of a (left, destroyed) pair, producing the (joined, left,
 * destroyed) triple used after a failed join.
 */
package com.dorveria.handshake.rtc

import com.dorveria.handshake.common.model.Pair as ZipData2
import com.dorveria.handshake.common.model.ZipData3
import rx.functions.Func1

internal class TripleBuilder(private val joinSucceeded: Boolean) : Func1<ZipData2<Boolean, Boolean>, ZipData3<Boolean, Boolean, Boolean>> {
    override fun call(zipData2: ZipData2<Boolean, Boolean>): ZipData3<Boolean, Boolean, Boolean> {
        return ZipData3(joinSucceeded, zipData2.data1, zipData2.data2)
    }

}
