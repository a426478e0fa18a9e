/*
 * Checks AllMaskedBallListFragment inside a bare host activity, against a FakeServer that answers
 * the topic-group request. Each test installs the fake's Retrofit on the shared RetrofitClient
 * before starting the fragment. It then polls with settle until the RecyclerView's adapter count
 * or its laid-out children reach the expected number. The first test also posts a LoginEvent on
 * RxBus and expects a second request and a refilled list.
 */
package com.dorveria.handshake.feature.homepage.view.fragment

import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.settle
import com.dorveria.handshake.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Duration

/** All topic groups: the list loads on refresh and shows its rows, and loads again after a login. */
@RunWith(RobolectricTestRunner::class)
class AllMaskedBallListFragmentTest {

    @Test
    fun groupsLoadOnRefreshAndReloadAfterLogin() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf("GET /topic_groups" to """[{"name":"a"},{"name":"b"}]"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {

            val fragment = AllMaskedBallListFragment()
            fragment.start()
            // Reads the item count through nullable steps, so it yields null instead of throwing
            // while the view or adapter does not exist yet, and settle can poll it right after
            // start.
            val count = { fragment.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount }
            settle(Duration.ofMillis(100)) { count() == 2 }
            // Exactly one recorded request, so starting the fragment fetched the groups once and
            // the settle loop caused no extra fetch.
            assertEquals(1, server.requests.size)
            assertEquals(2, count())
            // The adapter count only shows that the data arrived; the child count also needs the
            // rows laid out, so it gets its own settle.
            settle(Duration.ofMillis(100)) { fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).childCount == 2 }
            assertEquals(2, fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).childCount) // rows on screen

            // A login clears the list and asks for the groups again.
            RxBus.post(LoginEvent(null, null))
            // Both conditions are polled together, because the request count can reach two while
            // the list is still empty, before the reloaded rows come back.
            settle(Duration.ofMillis(100)) { server.requests.size == 2 && count() == 2 }
            assertEquals(2, server.requests.size)
            assertEquals(2, count())
        } finally { controller.destroy() }
    }

    /** Each group's row tells how many have signed up. */
    @Test
    fun aRowShowsItsSignUpCount() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf("GET /topic_groups" to """[{"name":"a","real_apply_count":12}]"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val fragment = AllMaskedBallListFragment()
            fragment.start()
            val list = { fragment.view?.findViewById<RecyclerView>(R.id.recycler_view) }
            settle(Duration.ofMillis(100)) { list()?.childCount == 1 }
            // The row text carries the number 12 from real_apply_count; the shown texts double as
            // the failure message, so a mismatch prints what was on screen.
            assertTrue(shownTexts(list()!!).toString(), "12人报名" in shownTexts(list()!!))
        } finally { controller.destroy() }
    }
}
