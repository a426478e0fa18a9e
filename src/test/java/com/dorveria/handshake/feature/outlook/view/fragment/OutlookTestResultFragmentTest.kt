/*
 * Shows OutlookTestResultFragment twice in one activity and checks the button label, the board
 * requests and what a tap posts on RxBus. The first server's board list has a guid; the second's
 * entry has none. Opened screens arrive as FragmentAnimConfig events and the home action as
 * GoHomeEvent. Both subscriptions append to one events list, so its order and size show exactly
 * what each tap produced.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import com.dorveria.handshake.fingerTap
import java.time.Duration
import android.view.View
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.resource.holder.ResIdHolder as GoHomeEvent
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.FragmentAnimConfig
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Personality tests: the result screen offers the party matched through the open board;
 * without a match its button goes home.
 */
@RunWith(RobolectricTestRunner::class)
class OutlookTestResultFragmentTest {

    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    @Test
    fun matchedPartyOpensItsGroupAndNoMatchGoesHome() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val events = mutableListOf<Any>()
        val subscriptions = listOf(
            RxBus.toObservable(FragmentAnimConfig::class.java).subscribe { events += it.fragment },
            RxBus.toObservable(GoHomeEvent::class.java).subscribe { events += it })

        // Each call points BoardsClient at the given server and adds a new fragment over the same
        // content view. The label is set only after the board requests return, so settle waits for
        // a non-empty text.
        fun show(server: FakeServer): TextView {
            BoardsClient.getInstance().setRetrofit(server.retrofit)
            val fragment = OutlookTestResultFragment.newInstance(null, null, "result")
            controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            val button = fragment.requireView().findViewById<TextView>(R.id.action_button)
            settle { button.text.isNotEmpty() }
            return button
        }

        val matched = FakeServer(mapOf("GET /boards" to """{"items":[{"guid":"b1"}]}""",
            "GET /boards/b1" to """{"items":[{"name":"g1"}]}"""))
        val signUp = show(matched)
        // The board list is fetched first, and its guid b1 picks the path of the second request.
        // The list must match exactly, so any extra request fails here.
        assertEquals(listOf("GET /boards", "GET /boards/b1"), matched.requests)
        assertEquals("去报名", signUp.text.toString())
        tap(signUp)
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails both when nothing was opened and when the tap opened more than one
        // screen.
        assertTrue(events.single() is MaskedBallGroupDetailFragment)

        // A board entry without a guid means no match: the button goes home.
        val home = show(FakeServer(mapOf("GET /boards" to """{"items":[{}]}""")))
        assertEquals("去首页", home.text.toString())
        tap(home)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events.last() is GoHomeEvent)
        // Two events in all, one group screen and one home event, so the second tap opened no
        // group as well.
        assertEquals(2, events.size)

        // The subscriptions are dropped so that later tests posting on the shared bus do not
        // append to this list.
        subscriptions.forEach { it.unsubscribe() }
        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.destroy()
    }
}
