/*
 * Pairs the leave result captured at construction with the destroy result it maps, giving (left,
 * destroyed).
 */
package com.dorveria.handshake.rtc

import com.dorveria.handshake.common.model.Pair as ZipData2
import rx.functions.Func1

internal class PairWithFlagMapper(private val leftChannel: Boolean)
    : Func1<Boolean, ZipData2<Boolean, Boolean>> {
    override fun call(destroyed: Boolean): ZipData2<Boolean, Boolean> {
        return ZipData2(leftChannel, destroyed)
    }
}
