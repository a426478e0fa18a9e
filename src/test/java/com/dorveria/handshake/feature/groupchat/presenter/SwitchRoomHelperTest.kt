package com.dorveria.handshake.feature.groupchat.presenter

import com.dorveria.handshake.board.view.BlindDateFragment
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallActionHelper
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.RoomBundle
import com.dorveria.handshake.room.model.RoomState
import com.dorveria.handshake.settle
import com.dorveria.handshake.workflow.filter.FilterParams
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job "switch room": on a room page the menu's "switch_room" choice (MaskedBallActionHelper) makes
 * the page's SwitchRoomHelper ask whether to change rooms. The room page is stood in for by a plain
 * FDFragment hosting both helpers, as GroupChatDetailFragment does.
 */
@RunWith(RobolectricTestRunner::class)
class SwitchRoomHelperTest {

    @Test
    fun switchRoomChoiceAsksWhetherToChangeRooms() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val page = BlindDateFragment.newInstance()
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, page).commitNow()
            val room = RoomState().apply {
                roomDetail = Gson().fromJson("""{"room":{"id":"r1"},"topic":{"id":"t1"}}""", RoomBundle::class.java)
                applicationDetail = Gson().fromJson("""{"id":"a1"}""", ChatRoomDetail::class.java)
            }
            MaskedBallActionHelper(page, "GroupChatDetailFragment").bindEvents()
            page.lifecycle.addObserver(SwitchRoomHelper(room))

            RxBus.post(FilterParams(page.hashId, "switch_room"))
            val dialogs = { controller.get().supportFragmentManager.fragments.filterIsInstance<BuilderDialogFragment>() }
            settle { dialogs().isNotEmpty() }
            val asked = dialogs().single().arguments?.getSerializable("builder") as BuilderDialogFragment.Builder
            assertEquals("确定换房间吗", asked.title)
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.destroy()
        }
    }
}
