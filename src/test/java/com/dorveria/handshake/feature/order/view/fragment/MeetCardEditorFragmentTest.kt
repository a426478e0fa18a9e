/*
 * Adds OrderTopicFragment to a GKActivityTest.HostActivity, with the meetv1 ApiClient pointed at a
 * FakeServer that answers both GET and POST of meet_card. The test taps the order page's card
 * container to open MeetCardEditorFragment as the host's secondaryFragment, then checks its fields
 * and preview against the loaded card. It edits the name and submits, and expects the POST body to
 * carry the edited values and the order page's name view to show the saved card. tap sleeps in
 * real time and idles the main looper around each fingerTap.
 */
package com.dorveria.handshake.feature.order.view.fragment

import com.dorveria.handshake.fingerTap
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.meetv1.ApiClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job "meet card of a consultation": the editor loads the user's card into its fields and the
 * preview; an edited card is saved with the edited values and the order page that opened the editor
 * shows the saved card.
 */
@RunWith(RobolectricTestRunner::class)
class MeetCardEditorFragmentTest {

    /**
     * Each tap takes at least 600 ms of wall time, so a test that taps often runs slowly.
     */
    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    @Test
    fun loadedCardIsEditedAndSavedWithTheEditedValues() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // The POST reply repeats the card with the edited name, which is what the order page is
        // expected to show afterwards.
        val server = FakeServer(mapOf(
            "GET /meet_card" to """{"name":"Li","occupation":"Dev","company_name":"Acme","work_year":"2015"}""",
            "POST /meet_card" to """{"name":"Wang","occupation":"Dev","company_name":"Acme","work_year":"2015"}""",
        ))
        ApiClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val order = OrderTopicFragment()
            // The order page needs the pay type, price, limit, topic, meet type and mentor id to
            // open.
            order.arguments = Bundle().apply {
                putString("pay_type", "online"); putInt("price", 100); putInt("appointment_limit", 50)
                putInt("topic_id", 42); putString("meet_type", "question"); putString("mentor_id", "m1")
            }
            // commitNow attaches the fragment at once, so requireView works on the next line.
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, order).commitNow()
            val orderName = order.requireView().findViewById<TextView>(R.id.name_view)
            // The order page loads the card as well; its name view showing the loaded name marks
            // that load as done.
            settle { orderName.text.toString() == "Li" }
            tap(order.requireView().findViewById<View>(R.id.container))
            // The editor opens as the host's secondaryFragment, not in the order page's fragment
            // manager.
            settle { controller.get().secondaryFragment is MeetCardEditorFragment }
            val view = (controller.get().secondaryFragment as MeetCardEditorFragment).requireView()
            val title = view.findViewById<EditText>(R.id.edit_view_title)
            settle { title.text.toString() == "Li" }
            assertEquals("Li", title.text.toString())
            // The name field must be editable, since the test edits it below.
            assertTrue(title.isEnabled)
            assertEquals("Dev", view.findViewById<EditText>(R.id.edit_view_detail).text.toString())
            assertEquals("Acme", view.findViewById<EditText>(R.id.edit_view_hobby).text.toString())
            assertEquals("2015", view.findViewById<TextView>(R.id.text_view_year).text.toString())
            // The preview builds its own texts: work year 2015 gives the work-years line, and
            // occupation and company are joined by two spaces, a bar and two spaces.
            assertEquals("2015年开始工作", view.findViewById<TextView>(R.id.work_years_view).text.toString())
            assertEquals("Dev  |  Acme", view.findViewById<TextView>(R.id.occupation_view).text.toString())

            title.setText("Wang")
            // Setting the field updates the preview name at once, with no looper idling in
            // between.
            assertEquals("Wang", view.findViewById<TextView>(R.id.name_view).text.toString())
            tap(view.findViewById<TextView>(R.id.text_view_submit))
            // The wait ends when the order page's name shows the edited value.
            settle { orderName.text.toString() == "Wang" }
            // The last request is the POST, its body in the card's field order with only the name
            // changed.
            assertEquals(
                """POST /meet_card {"name":"Wang","occupation":"Dev","company_name":"Acme","work_year":"2015"}""",
                server.requests.last()
            )
            assertEquals("Wang", orderName.text.toString())
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.destroy()
        }
    }
}
