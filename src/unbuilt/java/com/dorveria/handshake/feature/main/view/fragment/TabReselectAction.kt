/*
 * Resets MainPagerManager on every LogoutEvent, ignoring the event's contents; MainPagerFragment
 * subscribes it on start.
 */
package com.dorveria.handshake.feature.main.view.fragment

import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.module.mainpager.logic.manager.impl.MainPagerManager
import rx.functions.Action1

internal object TabReselectAction : Action1<LogoutEvent> {

    override fun call(logoutEvent: LogoutEvent) {
        MainPagerManager.getInstance().reset()
    }
}
