/*
 * Runs QuestionnaireFragment on one questionnaire group and feeds it AnswerEvent posts on RxBus.
 * After each post it reads the rows' action labels and the visibility of the bottom button. One
 * group with two items gives three rows, so rows 1 and 2 are q1 (2 of 5 answered) and q2 (none
 * answered). The QuestionnaireItemSelectedEvent subscription records each questionnaire the
 * fragment selects.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.flashtalkv3.RetrofitClient
import com.dorveria.handshake.module.outlook.model.event.AnswerEvent
import com.dorveria.handshake.module.outlook.model.event.QuestionnaireItemSelectedEvent
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Personality tests: the questionnaire list loads its groups, and answering a
 * questionnaire updates its row; finishing one selects it and opens the test bank button.
 */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireFragmentTest {

    @Test
    fun loadsGroupsAndAnswersUpdateTheList() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf("GET /questionnaires" to """{"groups":[{"name":"性格","items":[
            {"id":"q1","name":"A","question_count":5,"answered_count":2,"status":1},
            {"id":"q2","name":"B","question_count":3,"answered_count":0,"status":1}]}]}"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val selected = mutableListOf<String?>()
        val subscription = RxBus.toObservable(QuestionnaireItemSelectedEvent::class.java).subscribe { selected += it.questionnaireId }

        val fragment = QuestionnaireFragment.newInstance("test")
        controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val button = fragment.requireView().findViewById<View>(R.id.button)
        // Both the adapter count and the drawn child count must reach three, because the labels
        // are read from attached row views.
        settle { list.adapter?.itemCount == 3 && list.childCount == 3 }
        assertEquals(listOf("GET /questionnaires"), server.requests)
        // Rows are read by child index, which matches adapter position only while every row is
        // laid out on screen.
        fun action(row: Int) = list.getChildAt(row).findViewById<TextView>(R.id.ctv_btn_action).text.toString()
        assertEquals("继续测试", action(1))
        assertEquals("开始测试", action(2))
        assertEquals(View.GONE, button.visibility) // nothing finished yet

        // A partial answer only redraws; answering an unknown questionnaire changes nothing.
        RxBus.post(AnswerEvent("q2", 3, 1))
        RxBus.post(AnswerEvent("other", 4, 3))
        // q2 goes from no answers to one, which switches its label to the continue label. The
        // event for "other" matches no row.
        settle { action(2) == "继续测试" }
        assertEquals("继续测试", action(2))
        // Neither partial answer may select anything.
        assertEquals(emptyList<String?>(), selected)

        // Finishing q1 selects it and shows the test bank entry.
        RxBus.post(AnswerEvent("q1", 5, 5))
        settle { action(1) == "查看结果" }
        assertEquals("查看结果", action(1))
        assertEquals(listOf<String?>("q1"), selected)
        assertEquals(View.VISIBLE, button.visibility)

        subscription.unsubscribe()
        controller.destroy()
    }
}
