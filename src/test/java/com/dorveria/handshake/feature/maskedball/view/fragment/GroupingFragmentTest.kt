/*
 * Checks GroupingFragment in a bare host activity: it reloads application a1 from the server only
 * when GroupingHelper reports a1's grouping done, shows its cancel button on a failed grouping,
 * and reports a match 20 seconds on. Every test points network4 at a fake server before adding the
 * fragment, and waits for its first status request before reporting anything. In the last test the
 * computation scheduler is replaced by a TestScheduler so that 20 seconds can be passed at once;
 * RxJavaPlugins.reset() in finally undoes this for other tests. Each test destroys its controller
 * in finally, so a failed assertion does not leave the host alive.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.view.View
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.maskedball.controller.helper.GroupingHelper
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.resource.holder.ResIdHolder
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job: the matching screen of an application asks the server for its status again when the app
 * reports that application's grouping done, and not for another application's. When the server
 * says grouping failed, the page shows its cancel, and a finger on it goes home.
 */
@RunWith(RobolectricTestRunner::class)
class GroupingFragmentTest {

    @Test
    fun groupingDoneOfThisApplicationPollsItsStatus() {
        val server = FakeServer(mapOf("GET /applications/a1" to """{"id":"a1","status":"signed","topic":{}}"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            controller.get().supportFragmentManager.beginTransaction()
                .add(controller.get().main, GroupingFragment.newInstance("a1", 0, null, null)).commitNow()
            // The fragment asks for the status once on its own; only requests after this first one
            // count as the reaction to a report.
            settle { server.requests.isNotEmpty() }

            // A report for a2 must be ignored; the 300 ms wait with a condition that is never met
            // gives a wrong reload time to show up before the count is checked.
            GroupingHelper.onGroupingDone("a2")
            settle(timeoutMillis = 300) { false }
            assertEquals(1, server.requests.size)
            GroupingHelper.onGroupingDone("a1")
            settle { server.requests.size > 1 }
            // Both requests are for a1, so the a2 report caused none.
            assertEquals(listOf("GET /applications/a1", "GET /applications/a1"), server.requests)
        } finally {
            controller.destroy()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    fun aFailedGroupingShowsItsCancelAndAFingerOnItGoesHome() {
        // status_desc carries the reason text the failed page can show.
        val server = FakeServer(mapOf("GET /applications/a1" to """{"id":"a1","status":"group_failure","status_desc":"没有凑齐","topic":{}}"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val home = mutableListOf<ResIdHolder>()
        // Going home travels on the bus as a ResIdHolder, so counting those counts the trips home.
        val sub = RxBus.observe(ResIdHolder::class.java).subscribe { home += it }
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val grouping = GroupingFragment.newInstance("a1", 0, null, null)
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, grouping).commitNow()
            settle { server.requests.isNotEmpty() }
            GroupingHelper.onGroupingDone("a1") // the app's report: the server is asked, and says grouping failed
            val cancel = grouping.requireView().findViewById<View>(R.id.button_cancel)
            settle { cancel.isShown }
            gatedTap(cancel)
            // The button's shorter side must be at least 24 dp; at density 3 that is 72 px.
            assertTrue(minOf(cancel.width, cancel.height) >= 24 * cancel.resources.displayMetrics.density) // a finger's reach
            // Exactly one event: a single tap goes home once.
            assertEquals(1, home.size)
        } finally {
            sub.unsubscribe()
            controller.destroy()
        }
    }

    @Test
    fun aMatchBeforeTheTwentySecondsIsReportedDoneWhenTheyEnd() {
        val server = FakeServer(mapOf("GET /applications/a1" to """{"id":"a1","status":"talking","topic":{}}"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val clock = io.reactivex.schedulers.TestScheduler()
        // From here every computation-scheduler timer runs on the test clock and only moves when
        // the clock is advanced.
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler { clock }
        val done = mutableListOf<String?>()
        // The PairWithFlag's second value is the application id reported as done.
        val sub = RxBus.observe(com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag::class.java).subscribe { done += it.second }
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            controller.get().supportFragmentManager.beginTransaction()
                .add(controller.get().main, GroupingFragment.newInstance("a1", 0, null, null)).commitNow()
            settle { server.requests.isNotEmpty() }
            GroupingHelper.onGroupingDone("a1") // asked again before the 20 seconds: already talking
            settle { server.requests.size > 1 }
            // Lets events from the status reply arrive first, so the clear below drops them and
            // only what the clock's advance causes is kept.
            settle(timeoutMillis = 300) { false }
            done.clear()
            // Advancing the test clock by 20 seconds fires the delayed report at once instead of
            // after real time.
            clock.advanceTimeBy(20, java.util.concurrent.TimeUnit.SECONDS)
            settle { done.isNotEmpty() }
            // One report, for a1, so the match found earlier is reported once the 20 seconds end.
            assertEquals(listOf<String?>("a1"), done)
        } finally {
            sub.unsubscribe()
            controller.destroy()
            // Restores the default schedulers even when an assertion fails.
            io.reactivex.plugins.RxJavaPlugins.reset()
        }
    }
}
