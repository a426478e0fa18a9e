/*
 * Checks that MyMaskedBallListFragment for "ongoing" redraws its rows when a party chat is marked
 * read. A FakeServer gives it one application, and an IM group conversation "c1" is created up
 * front. After the list shows its row, a data observer counts whole-list changes.
 * GroupChatDetailFragment for topic "t1" and chat "c1" is then added over the list. The counter is
 * reset after that fragment settles. Finally, MarkConversationReadEvent is posted on RxBus, and
 * the test waits for at least one redraw.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.event.MarkConversationReadEvent
import com.dorveria.handshake.settle
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job "my parties": when a party's chat is read in its room, the list of my parties redraws its
 * rows.
 */
@RunWith(RobolectricTestRunner::class)
class MyMaskedBallListFragmentTest {

    @Test
    fun readingAPartyChatRedrawsMyParties() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf("GET /applications/self" to """[{"id":"a1","status":"ongoing"}]"""))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        // The final true creates the group conversation "c1" if it does not exist, so the chat
        // exists before the room opens it.
        EMClient.getInstance().chatManager().getConversation("c1", EMConversation.EMConversationType.GroupChat, true)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val list = MyMaskedBallListFragment.create("ongoing")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, list).commitNow()
            val rows = list.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            // This waits until the fake's single application has become a row.
            settle { rows.adapter!!.itemCount > 0 }
            var redraws = 0
            rows.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                // Only onChanged is counted, which is the whole-list notification. Item-range
                // notifications do not raise the counter.
                override fun onChanged() { redraws++ }
            })

            val room = GroupChatDetailFragment.newInstance(topicId = "t1", chatId = "c1")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, room).commitNow()
            shadowOf(Looper.getMainLooper()).idle()
            // Zeroing after the idle drops any redraws caused by opening the room. Only the posted
            // event can then satisfy the wait.
            redraws = 0
            RxBus.post(MarkConversationReadEvent("t1", "c1", "c1"))
            settle { redraws > 0 }
            assertTrue(redraws > 0)
        } finally {
            controller.destroy()
            Thread.sleep(600)
        }
    }
}
