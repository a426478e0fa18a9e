/*
 * Opens MeetDetailFragment for meet 7 twice in one host activity, each time behind a fresh fake
 * server, and reads the first item of the bottom-bar list. A student's unpaid, unconfirmed meet
 * must show the price and the time left to pay. A mentor's meet with a refund applied for must
 * show the refund confirm text from resources.
 */
package com.dorveria.handshake.feature.meet.controller.helper

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.meet.view.fragment.MeetDetailFragment
import com.dorveria.handshake.meetv1.ApiClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Manage a consultation: the meet detail's bottom bar offers an unpaid student the
 * payment with its price and time left, and a mentor the confirmation of a refund applied for.
 */
@RunWith(RobolectricTestRunner::class)
class MeetDetailBottomBarHelperTest {

    @Test
    fun detailOffersTheRowForTheViewersSideAndTheMeetState() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val host = controller.get()
            // Each call installs a new fake server and then adds a fresh fragment, so the second
            // fragment loads the second meet JSON. The earlier fragment is never removed and stays
            // beneath it.
            fun open(meet: String): View {
                ApiClient.getInstance().setRetrofit(FakeServer(mapOf("GET /meets/7" to meet, "GET /meet_drafts/7/questions" to "[]",
                    "GET /meets/7/order" to "{}", "GET /mentors/m1" to """{"id":"m1","tags":[]}""")).retrofit)
                val fragment = MeetDetailFragment.newInstance("s", "7", false)
                host.supportFragmentManager.beginTransaction().add(host.main, fragment).commitNow()
                val bar = fragment.requireView().findViewById<RecyclerView>(R.id.rvBottomBar)
                // The bar's rows are bound only after the loads answer, so the first view holder
                // is polled for before it is read.
                settle { bar.findViewHolderForAdapterPosition(0) != null }
                return bar.findViewHolderForAdapterPosition(0)!!.itemView
            }

            // Offset without a colon: the JVM's SimpleDateFormat (unlike Android's) reads "ZZZZZ" only so.
            val expiry = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("GMT+08:00") }
                .format(System.currentTimeMillis() + (65 * 60 + 30) * 1000L)
            // A price of 1990 shows as ¥19.90, a hundredth. An expiry 65 min 30 s ahead reads as 1
            // hour 5 minutes with the seconds dropped, and the extra 30 s keeps it at 5 minutes
            // while the test runs.
            val pay = open("""{"id":"7","is_mentor":false,"is_confirmed":false,"pay_expired_at":"$expiry","price":1990,"mentor":{"id":"m1"}}""")
            assertEquals("¥19.90 立即支付", pay.findViewById<TextView>(R.id.tv_price).text.toString())
            assertEquals("剩余时间 1小时5分钟", pay.findViewById<TextView>(R.id.tv_countdown).text.toString())

            // The viewer is now the mentor and the status is apply_refund, so the first row is the
            // refund confirmation.
            val refund = open("""{"id":"7","is_mentor":true,"is_confirmed":true,"status":"apply_refund","mentor":{"id":"m1"}}""")
            assertEquals(host.getString(R.string.meet_detail_bottom_bar_refund_confirm), refund.findViewById<TextView>(R.id.tv_confirm).text.toString())
        } finally { controller.destroy() }
    }
}
