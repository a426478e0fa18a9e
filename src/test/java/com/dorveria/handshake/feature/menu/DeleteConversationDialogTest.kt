/*
 * Checks that deleting a friend through DeleteConversationDialog makes the chat list load. A
 * NoticeListFragment is shown first and must make no request on its own. The dialog's DELETE must
 * then be followed by exactly one chat-list load for page 1. Both Retrofit clients point at the
 * same FakeServer, so their calls land in one ordered list.
 */
package com.dorveria.handshake.feature.menu

import android.os.Looper
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.maskedball.view.fragment.NoticeListFragment
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job "delete a friend from the friend list": once the server has removed the relationship, the
 * chat list on the messages tab loads again.
 */
@RunWith(RobolectricTestRunner::class)
class DeleteConversationDialogTest {

    @Test
    fun deletedFriendReloadsTheChatList() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf("GET /chat/list" to "[]", "DELETE /relationships/u1" to """{"ok":true}"""))
        // The delete and the chat list may go through different clients, and wiring both to one
        // server keeps their relative order visible.
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        // Counts chat-list loads whatever their query, so the wait does not depend on paging
        // parameters.
        val loads = { server.requests.count { it.startsWith("GET /chat/list") } }
        try {
            val chats = NoticeListFragment.newInstance()
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, chats).commitNow()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0, loads()) // signed out: the list does not load by itself
            DeleteConversationDialog.create("u1").show()
            settle { loads() == 1 }
            // The DELETE is recorded before the load, which shows the list reloads after the
            // server removes the relationship.
            assertEquals(listOf("DELETE /relationships/u1", "GET /chat/list?page=1&per_page=20"), server.requests)
        } finally {
            controller.destroy()
        }
    }
}
