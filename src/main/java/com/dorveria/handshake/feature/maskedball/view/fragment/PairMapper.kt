/*
 * Pairs a fixed ApplicationDetail with each Boolean it receives, so the detail is kept alongside a
 * value computed later in an Rx chain.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.common.model.Pair as ListWithTag
import com.dorveria.handshake.mentorflashtalk.model.ApplicationDetail
import rx.functions.Func1

internal class PairMapper(private val detail: ApplicationDetail) : Func1<Boolean?, ListWithTag<ApplicationDetail?, Boolean?>> {

    override fun call(t: Boolean?): ListWithTag<ApplicationDetail?, Boolean?> {
        return ListWithTag(detail, t)
    }
}
