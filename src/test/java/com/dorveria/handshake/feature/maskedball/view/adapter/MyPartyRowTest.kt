/*
 * Opens the My Parties list in a Robolectric MainActivity drawn with native graphics at a fixed
 * phone size. It waits for the first row with a status text and taps it through gatedTap. The test
 * then checks that the application detail is requested and that a MaskedBallDetailFragment opens
 * with that application id. Both Retrofit clients point at the same FakeServer, so requests made
 * through either reach the mapped routes.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.View
import androidx.fragment.app.Fragment
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallDetailFragment
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.openMyParties
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Job (my parties): Me → 我的聚会 lists the user's parties; tapping one by finger loads it and opens
 * it, as the page's handler does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class MyPartyRowTest {

    /**
     * Duration handed to settle for each wait below.
     */
    private val frame = Duration.ofMillis(20)

    @Test
    fun tappingAPartyRowOpensTheParty() {
        signInReturningUser()
        // A single canceled application a1; its own route supplies the topic the detail page
        // reads.
        val server = FakeServer(mapOf(
            "GET /applications" to """[{"id":"a1","status":"canceled","date_started":"2030-01-02 20:00:00"}]""",
            "GET /applications/self/ended" to "[]",
            "GET /applications/a1" to """{"id":"a1","status":"canceled","topic":{"id":"t1"}}"""))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The topmost added fragment, reread on each call because navigation replaces it.
        fun top(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.isAdded }
        try {
            val list = openMyParties(activity)
            // Scans adapter positions for the first bound row that has a status text view; null
            // until layout has bound such a row.
            val row = { (0 until (list.adapter?.itemCount ?: 0)).firstNotNullOfOrNull { i ->
                list.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { it.findViewById<View?>(R.id.status_text_view) != null } } }
            // Waits until that row is bound and visible before tapping it.
            settle(frame) { row()?.isShown == true }
            gatedTap(row()!!)

            settle(frame) { top() is MaskedBallDetailFragment }
            // Opening the row requests the application's detail.
            assertTrue(server.requests.contains("GET /applications/a1"))
            // The opened fragment received the tapped application's id as its application-id
            // argument.
            assertEquals("a1", (top() as MaskedBallDetailFragment).requireArguments().getString("application-id"))
        } finally {
            // Runs even on failure, since UserSession outlives the test.
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
