/*
 * Opens TestParentFragment with a hand-built TestResult and checks which child page it shows and
 * whether it asked the server for the result first. The open helper mirrors the host test's: the
 * clients are aimed at the fake server, the fragment is committed synchronously, and the activity
 * is destroyed in a finally block. The last TestResult flag is what separates the cases. With
 * false the personality page shows straight away; with true the outlook page shows only after the
 * fetch.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import android.os.Looper
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.flashtalkv3.RetrofitClient
import com.dorveria.handshake.module.outlook.model.TestResult
import com.dorveria.handshake.settle
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job "outlook test": a finished personality test shows its result page at once; a finished
 * outlook test whose result is not loaded fetches it first, then shows the outlook result page.
 */
@RunWith(RobolectricTestRunner::class)
class TestParentFragmentTest {

    private fun open(server: FakeServer, result: TestResult, check: (TestParentFragment) -> Unit) {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        BoardsClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val fragment = TestParentFragment.newInstance(result, "s")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, fragment).commitNow()
            check(fragment)
        } finally {
            controller.destroy()
        }
    }

    @Test
    fun personalityResultShowsAtOnce() {
        // An empty route map: the page is expected to show without any server answer.
        val server = FakeServer(emptyMap())
        open(server, TestResult("p1", "n", 3, false)) { fragment ->
            settle { fragment.childFragmentManager.fragments.isNotEmpty() }
            assertTrue(fragment.childFragmentManager.fragments.last() is PersonalityTestsResultFragment)
            assertTrue(server.requests.none { it.startsWith("GET /personality_test/result") })
        }
    }

    @Test
    fun outlookResultIsFetchedThenShown() {
        val server = FakeServer(mapOf("GET /personality_test/result" to """{"outlook_result":{},"members":[]}"""))
        open(server, TestResult("o1", "n", 3, true)) { fragment ->
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(fragment.childFragmentManager.fragments.isEmpty())
            settle { fragment.childFragmentManager.fragments.isNotEmpty() }
            assertTrue(fragment.childFragmentManager.fragments.last() is OutlookTestResultFragment)
            // any() is used because the fetch URL may carry a query string.
            assertTrue(server.requests.any { it.startsWith("GET /personality_test/result") })
        }
    }
}
