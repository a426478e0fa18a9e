/*
 * Checks that MaskedBallListFragment2, once its notices load, posts CaptainMessageEntryClickEvent
 * on RxBus exactly once. NoticeClient is pointed at a FakeServer that answers one notice. A bus
 * subscriber counts the events, and a hand-written loop pumps the main looper until an event
 * arrives or five seconds pass.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Looper
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.maskedball.model.event.CaptainMessageEntryClickEvent
import com.dorveria.handshake.notice.NoticeClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Job: once the captain messages list has loaded, the message list is told the captain messages
 * were read (the event NoticeListFragment clears the captain badge on).
 */
@RunWith(RobolectricTestRunner::class)
class MaskedBallListFragment2Test {

    @Test
    fun loadedListTellsTheMessageListTheCaptainMessagesWereRead() {
        val server = FakeServer(mapOf("GET /notices" to """[{"id":"1","content":"c","date_created":"2024-01-01T10:00:00.000000+0800"}]"""))
        NoticeClient.getInstance().setRetrofit(server.retrofit)
        var reads = 0
        // The subscriber is registered before the fragment is added, so an event posted during the
        // first load is not missed.
        val sub = RxBus.observe(CaptainMessageEntryClickEvent::class.java).subscribe { reads++ }
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val host = controller.get()
            host.supportFragmentManager.beginTransaction().add(host.main, MaskedBallListFragment2.newInstance()).commitNow()
            val deadline = System.currentTimeMillis() + 5000
            // Each pass advances the main looper by 20 ms, then sleeps 5 ms so the network thread
            // can deliver. The loop stops at the first event or at the deadline.
            while (reads == 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(5)
            }
            // single() also asserts that exactly one request was made, with the descending-order
            // query.
            assertEquals("GET /notices?order=desc", server.requests.single())
            assertEquals(1, reads)
        } finally {
            // Unsubscribing stops this subscription from counting events posted by later tests.
            sub.unsubscribe()
            controller.destroy()
        }
    }
}
