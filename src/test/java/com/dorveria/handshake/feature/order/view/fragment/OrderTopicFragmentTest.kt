/*
 * Opens OrderTopicFragment from inside a started MainActivity, after finishFirstStart, with the
 * meetv1 ApiClient pointed at a FakeServer. open sets the topic and mentor arguments, starts the
 * fragment and waits until it is resumed and shows the user's card. Both tap overloads sleep past
 * the tap gate and let the looper settle around a fingerTap. The tests cover a submitted question,
 * a blank or short question, a failing picture upload and a failing post, checking the server's
 * recorded requests, the dialogs or the toasts. Every test ends by sleeping 600 ms and closing the
 * activity down in lifecycle order.
 */
package com.dorveria.handshake.feature.order.view.fragment

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.finishFirstStart
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.meet.view.fragment.MeetDetailFragment
import com.dorveria.handshake.gallery.request.SelectionResult
import com.dorveria.handshake.meetv1.ApiClient
import com.dorveria.handshake.settle
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Book a consultation with a mentor: on a mentor's topic the user writes the question and
 * submits it; the meet is created with the topic, mentor and meet card, and its detail page opens.
 */
@RunWith(RobolectricTestRunner::class)
class OrderTopicFragmentTest {

    /**
     * JUnit builds a new test instance for each test, so this server's request list starts empty
     * in every test that uses it.
     */
    private val server = FakeServer(mapOf(
        "GET /meet_card" to """{"name":"Li","occupation":"Dev","company_name":"Acme","work_year":"2015"}""",
        "POST /meets" to """{"id":"m77"}""",
    ))

    /** Opens the screen on topic 42 of mentor m1 and waits for the user's meet card. */
    private fun open(server: FakeServer = this.server): OrderTopicFragment {
        // The given server is set before the fragment is made, so the card load at start already
        // goes to it.
        ApiClient.getInstance().setRetrofit(server.retrofit)
        val fragment = OrderTopicFragment()
        fragment.arguments = Bundle().apply {
            putString("pay_type", "online"); putInt("price", 100); putInt("appointment_limit", 50)
            putInt("topic_id", 42); putString("topic_title", "Switching careers"); putString("meet_type", "question")
            putString("mentor_id", "m1"); putString("mentor_name", "Zhao"); putBoolean("is_rec_to_current_user", false)
            putString("source_page", "topic"); putString("sa_mentor_page_from", "home")
        }
        fragment.start()
        // The page is ready once it is resumed and the card's name has reached the name view.
        settle(Duration.ofMillis(20)) { fragment.isResumed && fragment.requireView().findViewById<TextView>(R.id.name_view).text.toString() == "Li" }
        return fragment
    }

    private fun tap(view: View) {
        Thread.sleep(600) // taps closer than 500 ms to the last one are dropped
        settle(Duration.ofMillis(20)) { true } // a layout pass
        fingerTap(view.rootView, view)
        settle(Duration.ofMillis(20)) { true } // the click a tap posts
    }

    /**
     * The submit button is the view with id view_store_delete_reason.
     */
    private fun tap(fragment: OrderTopicFragment) = tap(fragment.requireView().findViewById<View>(R.id.view_store_delete_reason))

    @Test
    fun questionIsSubmittedAsAMeetAndItsDetailOpens() {
        finishFirstStart()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val fragment = open()
            val view = fragment.requireView()
            // The submit button's label before any tap.
            assertEquals("立即预约", view.findViewById<TextView>(R.id.view_store_delete_reason).text.toString())
            view.findViewById<EditText>(R.id.edit_search).setText("How do I move from QA to development?")
            tap(fragment)
            // A successful submit opens the meet's detail page as secondaryFragment.
            settle { controller.get().secondaryFragment is MeetDetailFragment }

            // single fails on no meet POST and on more than one.
            val post = server.requests.single { it.startsWith("POST /meets ") }
            // Both sides are parsed as JSON, so field order and spacing do not matter; the body
            // must carry the typed content, has_card true and the card from GET /meet_card.
            assertEquals(JsonParser.parseString("""{"mentor_id":"m1","topic_id":42,"meet_type":"question","pay_type":"online",
                "content":"How do I move from QA to development?","has_card":true,
                "card":{"name":"Li","occupation":"Dev","company_name":"Acme","work_year":"2015"}}"""),
                JsonParser.parseString(post.removePrefix("POST /meets ")))
            val detail = controller.get().secondaryFragment as MeetDetailFragment
            // The detail page is opened with the id that the POST returned.
            assertEquals("m77", detail.meetId)
            // source_page from the order arguments is passed on to the detail page.
            assertEquals("topic", detail.requireArguments().getString("source_page"))
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun blankQuestionIsRefusedAndAShortOneIsSentOnlyIfTheUserInsists() {
        finishFirstStart()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val fragment = open()
            val edit = fragment.requireView().findViewById<EditText>(R.id.edit_search)
            // A lambda, so each check sees the dialogs currently attached.
            val dialogs = { controller.get().supportFragmentManager.fragments.filterIsInstance<BuilderDialogFragment>() }
            // Whitespace only counts as blank.
            edit.setText("   ")
            tap(fragment) // the check runs at the tap: a dialog would be asked for at once
            shadowOf(Looper.getMainLooper()).idle()
            // A blank question is refused without any dialog.
            assertTrue(dialogs().isEmpty())

            // Short text: the tap asks for a confirm dialog instead of posting.
            edit.setText("Help me")
            tap(fragment)
            settle { dialogs().isNotEmpty() }
            tap(dialogs().single().requireView().findViewById<TextView>(R.id.dialog_confirm)) // 去完善
            // Taking the confirm button closes the dialog without sending anything.
            settle { dialogs().isEmpty() }
            assertTrue(server.requests.none { it.startsWith("POST") })

            // The same short text is submitted again, and this time the cancel button sends it.
            tap(fragment)
            settle { dialogs().isNotEmpty() }
            tap(dialogs().single().requireView().findViewById<TextView>(R.id.dialog_cancel)) // 继续提交
            settle { server.requests.any { it.startsWith("POST /meets ") } }
            // Exactly one POST of any kind, and it carries the short text.
            assertTrue(server.requests.single { it.startsWith("POST") }.contains("\"content\":\"Help me\""))
        } finally {
            Thread.sleep(600)
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun aPictureThatFailsToUploadStopsThePublishAndTellsTheUser() {
        finishFirstStart()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // flashtalkv2's client is pointed at the same server, which has no upload route.
            com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(server.retrofit) // no upload config: 404
            val fragment = open()
            // A SelectionResult posted with the fragment's id adds the picture as if it were
            // picked in the gallery.
            RxBus.post(SelectionResult(fragment.fragmentId(), listOf("file:///sdcard/DCIM/cv.jpg")))
            fragment.requireView().findViewById<EditText>(R.id.edit_search).setText("How do I move from QA to development?")
            tap(fragment)
            settle { ShadowToast.getTextOfLatestToast() == "图片上传失败，请重试" }
            // The looper is drained so that any later toast or request would show up before the
            // checks.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("图片上传失败，请重试", ShadowToast.getTextOfLatestToast())
            // The failed upload stops the submit: the meet is never posted.
            assertFalse(server.requests.any { it.startsWith("POST /meets") })
        } finally {
            Thread.sleep(600)
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun aQuestionThatFailsToSendIsStillThereWhenTheUserComesBack() {
        finishFirstStart()
        // The card still loads, while POST /meets answers with a 500.
        val failing = FakeServer(mapOf("GET /meet_card" to """{"name":"Li","occupation":"Dev","company_name":"Acme","work_year":"2015"}"""), codes = mapOf("POST /meets" to 500))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val fragment = open(failing)
            fragment.requireView().findViewById<EditText>(R.id.edit_search).setText("How do I move from QA to development?")
            tap(fragment)
            settle { ShadowToast.getTextOfLatestToast() == "HttpError: 500" } // the failure is shown
            // goBack leaves the page; the wait ends once its view is gone.
            fragment.goBack()
            settle { fragment.view == null }

            // A new page opened on the same topic still shows the unsent question in its field.
            val again = open(failing)
            assertEquals("How do I move from QA to development?", again.requireView().findViewById<EditText>(R.id.edit_search).text.toString())
        } finally {
            Thread.sleep(600)
            controller.pause().stop().destroy()
        }
    }
}
