package com.dorveria.handshake.feature.maskedball.view.fragment

import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.maskedball.model.event.CaptainMessageEntryClickEvent
import com.dorveria.handshake.notice.NoticeClient
import com.dorveria.handshake.settle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/**
 * Job: the captain chat screen shows the captain's notices, newest last, and a scroll that comes
 * to rest loads the next page into the list; the first page tells the message list the captain
 * messages were read (the event NoticeListFragment clears the captain badge on).
 */
@RunWith(RobolectricTestRunner::class)
class CaptainChatDetailFragmentTest {

    // A host left alive would also place the screens other tests post on the bus.
    private var controller: org.robolectric.android.controller.ActivityController<GKActivityTest.HostActivity>? = null

    @After
    fun tearDown() {
        controller?.destroy()
    }

    private fun notice(id: String, time: String) = """{"id":"$id","content":"c$id","date_created":"2024-01-01T$time.000000+0800"}"""

    @Test
    fun aSecondPageJoinsTheList() {
        // A page long enough to scroll, newest first.
        val page = (29 downTo 0).joinToString(",", "[", "]") { notice("$it", "10:00:%02d".format(it)) }
        val first = FakeServer(mapOf("GET /notices" to page))
        NoticeClient.getInstance().setRetrofit(first.retrofit)
        var reads = 0
        val sub = RxBus.observe(CaptainMessageEntryClickEvent::class.java).subscribe { reads++ }
        val host = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup().also { controller = it }.get()
        val fragment = CaptainChatDetailFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(host.main, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)

        // The first page: one date divider and thirty notices.
        settle(Duration.ofMillis(20)) { list.adapter?.itemCount == 31 && reads == 1 }
        assertEquals(31, list.adapter!!.itemCount)
        assertEquals("GET /notices?order=desc", first.requests.single())
        sub.unsubscribe()
        assertEquals(1, reads)

        // The list opens on its newest notice; scrolled back to the top, it comes to rest there: the
        // next page is asked for from the cursor and appended.
        val second = FakeServer(mapOf("GET /notices" to "[${notice("9", "11:00:00")}]"))
        NoticeClient.getInstance().setRetrofit(second.retrofit)
        list.scrollToPosition(0)
        settle(Duration.ofMillis(20)) { !list.canScrollVertically(-1) }
        assertEquals(true, list.canScrollVertically(1))
        list.smoothScrollBy(0, -5)
        settle(Duration.ofMillis(20)) { list.adapter?.itemCount == 33 }
        assertEquals(33, list.adapter!!.itemCount)
        assertEquals("GET /notices?order=desc&end_time=2024-01-01T10%3A00%3A00.000000%2B0800", second.requests.single())
    }
}
