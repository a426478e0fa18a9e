/*
 * Hosts BlacklistFragment in a test activity over a fake server that returns two blocked users,
 * waits for both names to show, then checks the first page request and each row's layout. It then
 * taps 移出 on the second row and expects a PUT naming that user and the row to leave the list.
 * Layout is judged from on-screen rects on a 360dp xxhdpi screen.
 */
package com.dorveria.handshake.blacklist.list

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Job: the blacklist screen loads a page of blocked users, each on one row (avatar, name, then 移出 at
 * the end), and unblocks one, which leaves the list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class BlacklistFragmentTest {

    /** The rows the list shows. */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    /**
     * Reads each visible row's nickname in child order, which the assertions compare with the
     * order the server returned.
     */
    private fun RecyclerView.names() = rows().map { it.findViewById<TextView>(R.id.tv_relation_nickname_read_me).text.toString() }

    @Test
    fun pageLoadsAndUnblockedUserLeavesTheList() {
        val server = FakeServer(mapOf("GET /chat/black" to """[{"to_user_id":"a","to_user_profile":{"nickname":"Ann"}},
            {"to_user_id":"b","to_user_profile":{"nickname":"Bob"}}]""", "PUT /chat/black" to """{"ok":true}"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val host = controller.get()
        val fragment = BlacklistFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(host.main, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)

        // Loading is asynchronous, so settle waits until two named rows exist before anything is
        // read.
        settle(Duration.ofMillis(20)) { list.names().size == 2 }
        assertEquals(listOf("Ann", "Bob"), list.names())
        // The first recorded request is the page load, asking for page 1 with 20 per page.
        assertEquals("GET /chat/black?page=1&per_page=20", server.requests.first())
        // at returns a view's visible rect in window coordinates and fails the test if no part of
        // the view is visible.
        val at = { v: View -> Rect().also { assertTrue(v.getGlobalVisibleRect(it)) } }
        for (row in list.rows()) {
            val (avatar, name, remove) = listOf(R.id.iv_user_profile, R.id.tv_relation_nickname_read_me, R.id.tv_user_action_read_me)
                .map { at(row.findViewById(it)) }
            // Avatar, name and remove must run left to right without overlap and share a line
            // (each top above the avatar's bottom); remove must end past 90% of the list width,
            // e.g. past 972 px when the list spans 1080 px.
            assertTrue("one row: avatar, name, then 移出 at the end", avatar.right <= name.left && name.right <= remove.left
                && remove.right > list.width * 9 / 10 && name.top < avatar.bottom && remove.top < avatar.bottom)
        }

        Thread.sleep(600) // a click within 500 ms of the one before is dropped
        list.rows()[1].findViewById<TextView>(R.id.tv_user_action_read_me).let { fingerTap(it.rootView, it) }
        settle(Duration.ofMillis(20)) { list.names().size == 1 }
        // The unblock body carries only the removed user's id, b, which came from the second row.
        assertEquals("PUT /chat/black {\"to_user_id\":\"b\"}", server.requests.last())
        assertEquals(listOf("Ann"), list.names())
        // Destroying the activity here ends the fragment so it does not outlive the test.
        controller.destroy()
    }
}
