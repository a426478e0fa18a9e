/*
 * Shows PersonalityTestsResultFragment against a fake result endpoint. It checks when the title
 * appears, how many rows the tag list holds, which request was made and what a tap on the title
 * opens. The first test listens on RxBus for FragmentAnimConfig, the event that carries a screen
 * to open. The second test only checks that the first row is drawn with the scores view holder and
 * that the request carries the part id.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import com.dorveria.handshake.fingerTap
import java.time.Duration
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.FragmentAnimConfig
import com.dorveria.handshake.feature.outlook.view.viewholder.PersonalityTestsResultViewHolder
import com.dorveria.handshake.flashtalkv3.RetrofitClient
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
 * Personality tests: the result page loads the user's result; once it has a titled
 * world-view result, its title opens the world-view result screen.
 */
@RunWith(RobolectricTestRunner::class)
class PersonalityTestsResultFragmentTest {

    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    @Test
    fun loadedResultShowsAndItsTitleOpensTheWorldViewResult() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // joinToString builds three personality_tests entries, c1 to c3 with scores 1 to 3, so the
        // adapter is expected to report three items.
        val server = FakeServer(mapOf("GET /personality_test/result" to """{"result":{"title":"理想主义"},"personality_tests":[${(1..3).joinToString(",") { """{"code":"c$it","name":"n$it","score":$it}""" }}]}"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val opened = mutableListOf<Any>()
        val subscription = RxBus.toObservable(FragmentAnimConfig::class.java).subscribe { opened += it.fragment }

        val fragment = PersonalityTestsResultFragment.newInstance("p1", "result")
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val title = fragment.requireView().findViewById<TextView>(R.id.fd_title)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view_tags)
        assertEquals(View.GONE, title.visibility) // nothing loaded yet
        // The title turns visible only after the result arrives, so it serves as the load signal.
        settle { title.visibility == View.VISIBLE }
        // single() also proves that the page made no second request.
        assertTrue(server.requests.single().startsWith("GET /personality_test/result"))
        assertEquals(3, list.adapter?.itemCount)

        tap(title)
        shadowOf(Looper.getMainLooper()).idle()
        // The tap must open exactly one screen, and it must be the outlook result screen.
        assertTrue(opened.single() is OutlookTestResultFragment)

        // Unsubscribing keeps screen events from later tests out of opened.
        subscription.unsubscribe()
        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.destroy()
    }

    @Test
    fun resultOfTheOpenedPartyWithTwoTypesShows() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // This body has two personality types but the same shape as the first test's.
        val server = FakeServer(mapOf("GET /personality_test/result" to """{"result":{"title":"t"},"personality_tests":[{"code":"c1","name":"n1","score":1},{"code":"c2","name":"n2","score":2}]}"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = PersonalityTestsResultFragment.newInstance("p1", "result")
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view_tags)
        settle { list.findViewHolderForAdapterPosition(0) != null } // the scores row is drawn
        assertTrue(list.findViewHolderForAdapterPosition(0) is PersonalityTestsResultViewHolder)
        // The full request, query included, is fixed here: the p1 given to newInstance becomes the
        // part_id parameter.
        assertEquals("GET /personality_test/result?part_id=p1", server.requests.single())
        controller.destroy()
    }
}
