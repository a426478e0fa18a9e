/*
 * Drives OutlookHostFragment inside a Robolectric host activity against a FakeServer, then checks
 * which child page it settles on and which requests it made, in what order. The open helper aims
 * both Retrofit clients at the fake server, so every request lands in server.requests. It runs the
 * check lambda while the activity is alive and destroys the activity in a finally block, even when
 * an assertion throws. The third test builds its own activity because it needs the home list
 * fragment added beside the host in the same transaction.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.maskedball.view.fragment.HomeMaskedBallListFragment
import com.dorveria.handshake.flashtalkv3.RetrofitClient
import com.dorveria.handshake.module.outlook.model.event.TestResultEvent
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job "outlook test": the host asks where the user stands; a user who finished the test sees the
 * result (fetched first), a user who did not sees the questions of their test. When the host learns
 * a finished test's result it tells the home list, which fetches its test banner again.
 */
@RunWith(RobolectricTestRunner::class)
class OutlookHostFragmentTest {

    /**
     * The clients are pointed at the fake server before the activity and fragment exist, so any
     * request either of them starts goes to the fake routes.
     */
    private fun open(server: FakeServer, check: (OutlookHostFragment) -> Unit) {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        BoardsClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val fragment = OutlookHostFragment.create()
            // commitNow attaches the fragment synchronously, so it is in place when check runs.
            // The child page arrives later, after the status answer, which is why every check
            // settles first.
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, fragment).commitNow()
            check(fragment)
        } finally {
            controller.destroy()
        }
    }

    @Test
    fun finishedTestShowsTheFetchedResult() {
        val server = FakeServer(mapOf(
            "GET /test_questions/status" to """{"test_id":"t1","result_id":"r1","is_answered":true}""",
            "GET /personality_test/result" to """{"result":{},"matched_persons":[]}""",
        ))
        open(server) { fragment ->
            settle { fragment.childFragmentManager.fragments.isNotEmpty() }
            assertTrue(fragment.childFragmentManager.fragments.last() is OutlookTestResultFragment)
            // Query strings are cut off and unrelated requests are filtered out, so this fixes
            // only the order: the status request comes first, then the result fetch.
            assertEquals(listOf("GET /test_questions/status", "GET /personality_test/result"),
                server.requests.filter { it.startsWith("GET /test_questions") || it.startsWith("GET /personality_test") }
                    .map { it.substringBefore('?') })
        }
    }

    @Test
    fun unfinishedTestShowsItsQuestions() {
        val server = FakeServer(mapOf(
            "GET /test_questions/status" to """{"test_id":"t1","is_answered":false}""",
        ))
        open(server) { fragment ->
            settle { fragment.childFragmentManager.fragments.isNotEmpty() }
            assertTrue(fragment.childFragmentManager.fragments.last() is TestQuestionFragment)
            // An unfinished status must not lead to a result fetch at all.
            assertTrue(server.requests.none { it.startsWith("GET /personality_test/result") })
        }
    }

    @Test
    fun finishedTestMakesTheHomeListFetchItsBannerAgain() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf(
            "GET /test_questions/status" to """{"test_id":"t1","is_answered":false}""",
            "GET /new_test/banner" to """{}""",
        ))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        BoardsClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val home = HomeMaskedBallListFragment.newInstance(0, null, null)
            val host = OutlookHostFragment.create()
            controller.get().supportFragmentManager.beginTransaction()
                .add(controller.get().main, home).add(controller.get().main, host).commitNow()
            settle { host.childFragmentManager.fragments.isNotEmpty() }
            val banners = { server.requests.count { it.startsWith("GET /new_test/banner") } }
            // The count is taken only after the host settles, because the home list may already
            // have fetched its banner while starting. Only the increase from this value matters.
            val before = banners()

            // The event carries host.hashKey, so it is addressed to this host instance and not to
            // any other listener on the bus.
            RxBus.post(TestResultEvent(host.hashKey, "r1", null, emptyList()))
            settle { banners() > before }
            // Exactly one more banner request: a second refetch for the same event would fail
            // here.
            assertEquals(before + 1, banners())
        } finally {
            controller.destroy()
        }
    }
}
