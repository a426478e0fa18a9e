package com.dorveria.handshake.feature.order.view.fragment

import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.feature.meet.view.fragment.MeetDetailFragment
import com.dorveria.handshake.meetv1.ApiClient
import com.dorveria.handshake.settle
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job 72 "book a consultation with a mentor": on a mentor's topic the user writes the question and
 * submits it; the meet is created with the topic, mentor and meet card, and its detail page opens.
 */
@RunWith(RobolectricTestRunner::class)
class OrderTopicFragmentTest {

    private val server = FakeServer(mapOf(
        "GET /meet_card" to """{"name":"Li","occupation":"Dev","company_name":"Acme","work_year":"2015"}""",
        "POST /meets" to """{"id":"m77"}""",
    ))

    /** Opens the screen on topic 42 of mentor m1 and waits for the user's meet card. */
    private fun open(host: FragmentActivity, main: Int): OrderTopicFragment {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        ApiClient.getInstance().setRetrofit(server.retrofit)
        val fragment = OrderTopicFragment()
        fragment.arguments = Bundle().apply {
            putString("pay_type", "online"); putInt("price", 100); putInt("appointment_limit", 50)
            putInt("topic_id", 42); putString("topic_title", "Switching careers"); putString("meet_type", "question")
            putString("mentor_id", "m1"); putString("mentor_name", "Zhao"); putBoolean("is_rec_to_current_user", false)
            putString("source_page", "topic"); putString("sa_mentor_page_from", "home")
        }
        host.supportFragmentManager.beginTransaction().add(main, fragment).commitNow()
        settle { fragment.requireView().findViewById<TextView>(R.id.name_view).text.toString() == "Li" }
        return fragment
    }

    private fun tap(fragment: OrderTopicFragment) {
        Thread.sleep(600) // taps closer than 500 ms to the last one are dropped
        fragment.requireView().findViewById<TextView>(R.id.view_store_delete_reason).performClick()
    }

    @Test
    fun questionIsSubmittedAsAMeetAndItsDetailOpens() {
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val fragment = open(controller.get(), controller.get().main)
            val view = fragment.requireView()
            assertEquals("立即预约", view.findViewById<TextView>(R.id.view_store_delete_reason).text.toString())
            view.findViewById<EditText>(R.id.edit_search).setText("How do I move from QA to development?")
            tap(fragment)
            settle { controller.get().secondaryFragment is MeetDetailFragment }

            val post = server.requests.single { it.startsWith("POST /meets ") }
            assertEquals(JsonParser.parseString("""{"mentor_id":"m1","topic_id":42,"meet_type":"question","pay_type":"online",
                "content":"How do I move from QA to development?","has_card":true,
                "card":{"name":"Li","occupation":"Dev","company_name":"Acme","work_year":"2015"}}"""),
                JsonParser.parseString(post.removePrefix("POST /meets ")))
            val detail = controller.get().secondaryFragment as MeetDetailFragment
            assertEquals("m77", detail.meetId)
            assertEquals("topic", detail.requireArguments().getString("source_page"))
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.destroy()
        }
    }

    @Test
    fun blankQuestionIsRefusedAndAShortOneIsSentOnlyIfTheUserInsists() {
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val fragment = open(controller.get(), controller.get().main)
            val edit = fragment.requireView().findViewById<EditText>(R.id.edit_search)
            val dialogs = { controller.get().supportFragmentManager.fragments.filterIsInstance<BuilderDialogFragment>() }
            edit.setText("   ")
            tap(fragment) // the check runs at the tap: a dialog would be asked for at once
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(dialogs().isEmpty())

            edit.setText("Help me")
            tap(fragment)
            settle { dialogs().isNotEmpty() }
            Thread.sleep(600)
            dialogs().single().requireView().findViewById<TextView>(R.id.dialog_confirm).performClick() // 去完善
            settle { dialogs().isEmpty() }
            assertTrue(server.requests.none { it.startsWith("POST") })

            tap(fragment)
            settle { dialogs().isNotEmpty() }
            Thread.sleep(600)
            dialogs().single().requireView().findViewById<TextView>(R.id.dialog_cancel).performClick() // 继续提交
            settle { server.requests.any { it.startsWith("POST /meets ") } }
            assertTrue(server.requests.single { it.startsWith("POST") }.contains("\"content\":\"Help me\""))
        } finally {
            Thread.sleep(600)
            controller.destroy()
        }
    }
}
