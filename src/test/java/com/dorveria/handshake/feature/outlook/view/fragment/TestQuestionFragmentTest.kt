/*
 * Walks TestParentFragment through a one-question test by tapping the agree choice twice. The
 * first tap runs against a server that answers the result fetch with status 500. The second runs
 * against a new server whose routes all succeed. Only RetrofitClient is swapped between the taps;
 * BoardsClient keeps the failing server. A TestPartCompletedEvent subscription captures the
 * completion that the second tap should produce.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import android.widget.TextView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.outlook.event.TestPartCompletedEvent
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.flashtalkv3.RetrofitClient
import com.dorveria.handshake.module.outlook.model.TestResult
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job "outlook test": after the last answer the test's result is fetched; when that fails, a
 * further tap fetches it again, so the user is not stuck on the last question.
 */
@RunWith(RobolectricTestRunner::class)
class TestQuestionFragmentTest {

    @Test
    fun failedFinalResultIsFetchedAgainOnTheNextTap() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val answers = mapOf(
            "GET /test_questions" to """{"questions":[{"id":"q1","heading":"h","choices":[{"key":"a","text":"同意"}]}]}""",
            "POST /test/answer" to """{"ok":true}""",
            "GET /test/result" to """{"three_view_test":{}}""")
        // These are the same routes, but the result endpoint returns 500; the question and answer
        // endpoints still succeed.
        val failing = FakeServer(answers, codes = mapOf("GET /test/result" to 500))
        RetrofitClient.getInstance().setRetrofit(failing.retrofit)
        BoardsClient.getInstance().setRetrofit(failing.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val completed = mutableListOf<TestPartCompletedEvent>()
        val subscription = RxBus.toObservable(TestPartCompletedEvent::class.java).subscribe { completed += it }
        try {
            val parent = TestParentFragment.newInstance(TestResult("t1", "n", 0, false), "s")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, parent).commitNow()
            // This waits until the question is drawn with the agree label from the fake question's
            // only choice.
            settle { parent.view?.findViewById<TextView>(R.id.tv_btn_agree)?.text?.toString() == "同意" }
            val agree = parent.requireView().findViewById<TextView>(R.id.tv_btn_agree)

            Thread.sleep(600) // taps within 500 ms of the last one are dropped
            fingerTap(agree.rootView, agree)
            // The first tap must reach the result request before the server is swapped, or the
            // second tap would not be a retry.
            settle { failing.requests.any { it.startsWith("GET /test/result") } }
            settle(timeoutMillis = 300) { false } // the failure lands

            // In the replacement server every route succeeds, so the retry can complete.
            val server = FakeServer(answers)
            RetrofitClient.getInstance().setRetrofit(server.retrofit)
            Thread.sleep(600) // the second tap, past the throttle
            fingerTap(agree.rootView, agree)
            settle { completed.isNotEmpty() }
            // Exactly one completion, tagged with this parent's hashId: singleOrNull gives null
            // when there are two, so the failed attempt must have posted none.
            assertEquals(parent.hashId, completed.singleOrNull()?.eventFilter)
        } finally {
            subscription.unsubscribe()
            controller.destroy()
        }
    }
}
