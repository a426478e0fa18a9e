/*
 * Same page match as FragmentMatchFilter, for StartParlorAction: passes only actions whose pageId
 * equals the fragment's hashId.
 */
package com.dorveria.handshake.feature.me.view.helper

import com.dorveria.handshake.common.view.fragment.FDFragment
import rx.functions.Func1

class StartParlorFragmentFilter(private val fragment: FDFragment): Func1<StartParlorAction, Boolean> {
    override fun call(e: StartParlorAction): Boolean {
        return fragment.hashId == e.pageId
    }
}
