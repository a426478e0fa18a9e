/*
 * Lets through only BuyTimeCardEvents whose pageId equals the fragment's hashId, so each
 * fragment's helper answers only its own page.
 */
package com.dorveria.handshake.feature.me.view.helper

import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.profile.event.BuyTimeCardEvent
import rx.functions.Func1

class FragmentMatchFilter(private val fragment: FDFragment) : Func1<BuyTimeCardEvent, Boolean> {
    override fun call(e: BuyTimeCardEvent) = fragment.hashId == e.pageId
}
