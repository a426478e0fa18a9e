/*
 * Turns a home-entry identifier into a page jump. Each known value opens one screen, mostly by
 * building a fragment with a fixed source string and calling postShowEvent on it. A null or
 * unknown value matches no branch of the when, so nothing happens.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallEntryHelper
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallRoomData
import com.dorveria.handshake.feature.outlook.view.fragment.OutlookFragment
import com.dorveria.handshake.feature.parlor.view.fragment.ParlorListFragment
import com.dorveria.handshake.feature.visitor.listing.ListenRoomListFragment
import com.dorveria.handshake.journal.list.AllJournalListFragment

object MaskedBallNavigator {
/**
 * 数据驱动分流标识 -> 实际页面跳转。
 */
fun navigateFromHomeEntry(fragment: FDFragment, who: String?, roomData: MaskedBallRoomData?) {
    when (who) {
        //听房间
        "listen" -> {
            ListenRoomListFragment.newInstance(sensorsPageName = "home_audit").postShowEvent()
        }

        "reception_room" -> {
            ParlorListFragment.newInstance("home_parlor").postShowEvent()
        }

        //新手村
        "fresh_village" -> {
            // The only branch that uses the host fragment.
            MaskedBallEntryHelper.showFreshVillage(fragment, "home_quick_enroll")
        }

        //性格测试
        "character_test" -> {
            // requireLogin is evaluated first; roomData is checked only after it returns true, and
            // a false result ends the branch here.
            if (UserSession.requireLogin("login_source_world_views_entrance")
                && roomData != null
            ) {
                roomData.newTestBanner?.let { banner ->
                    val id = banner.id
                    val name = banner.name
                    // Both the banner id and the name must be non-empty; a null isAnswered is
                    // passed as false.
                    if (!id.isNullOrEmpty() && !name.isNullOrEmpty()) {
                        OutlookFragment
                            .newInstance(id, name, banner.isAnswered == true, "home_worldview_test")
                            .postShowEvent()
                    }
                }
            }
        }

        //话题征集
        "topic_wanted" -> {
            AllJournalListFragment.newInstance("home_wanttalk_topic").postShowEvent()
        }
    }
}
}
