package com.dorveria.handshake.feature.me.view.helper

import com.dorveria.handshake.common.view.fragment.FDFragment
import p.n.m_2

class StartParlorFragmentFilter(private val fragment: FDFragment): m_2<StartParlorAction, Boolean> {
    override fun call(e: StartParlorAction): Boolean {
        return fragment.hashId == e.pageId
    }
}
