package com.dorveria.handshake.feature.meet.controller.helper

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.meet.view.fragment.MeetDetailFragment
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.modules.meet.helper.MeetDataHelper
import com.dorveria.handshake.tracking.SensorsEventParams
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Job 73 (manage a consultation): the meet detail bottom bar offers an unpaid student the payment
 * with its price and time left, an unconfirmed one a hurry/cancel pair, and a mentor the meet or
 * refund confirmation; each tap reaches the page's callback.
 */
@RunWith(RobolectricTestRunner::class)
class MeetDetailBottomBarHelperTest {

    private val calls = mutableListOf<String>()

    private val callback = object : MeetDetailBottomBarHelper.BottomBarCallback {
        override fun onMentorConfirm() { calls += "mentorConfirm" }
        override fun onRefundConfirm() { calls += "refundConfirm" }
        override fun onStudentPay() { calls += "pay" }
        override fun onVisibilityChanged(isVisible: Boolean) { calls += "visible=$isVisible" }
        override fun onCancel() { calls += "cancel" }
        override fun onNotifyMentor() { calls += "notify" }
    }

    /** Binds [json] as the meet and returns the row the bar then shows. */
    private fun show(helper: MeetDetailBottomBarHelper, json: String): View? {
        helper.bindData(MeetDataHelper().apply { meet = Gson().fromJson(json, Meet::class.java) }, SensorsEventParams())
        shadowOf(Looper.getMainLooper()).idle()
        return helper.recyclerView!!.findViewHolderForAdapterPosition(0)?.itemView
    }

    private fun withBar(test: (MeetDetailBottomBarHelper) -> Unit) {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val host = controller.get()
            val bar = FrameLayout(host).apply {
                addView(RecyclerView(host).apply { id = R.id.rvBottomBar; layoutManager = LinearLayoutManager(host) })
            }
            host.findViewById<FrameLayout>(host.main).addView(bar)
            val helper = MeetDetailBottomBarHelper("m1", 0, callback, MeetAudioHelper(MeetDetailFragment()))
            helper.bindRecycler(bar)
            test(helper)
        } finally { controller.destroy(); Thread.sleep(600) /* leaves the shared tap gate open for the next test */ }
    }

    @Test
    fun unpaidStudentMeetShowsPriceAndTimeLeftAndPays() = withBar { helper ->
        // Offset without a colon: the JVM's SimpleDateFormat (unlike Android's) reads "ZZZZZ" only so.
        val expiry = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT+08:00") }
            .format(System.currentTimeMillis() + (65 * 60 + 30) * 1000L)
        val row = show(helper, """{"is_mentor":false,"is_confirmed":false,"pay_expired_at":"$expiry","price":1990}""")!!
        assertEquals("¥19.90 立即支付", row.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals("剩余时间 1小时5分钟", row.findViewById<TextView>(R.id.tv_countdown).text.toString())
        Thread.sleep(600) // taps within 500 ms of the last accepted one are dropped
        row.performClick()
        assertEquals(listOf("visible=true", "pay"), calls)
    }

    @Test
    fun rowFollowsTheViewersSideAndTheMeetState() = withBar { helper ->
        // A student without a payment deadline can hurry the mentor or cancel.
        var row = show(helper, """{"is_mentor":false,"is_confirmed":false,"can_notify":true}""")!!
        val hurry = row.findViewById<TextView>(R.id.tv_btn_two)
        assertEquals("催催行家", hurry.text.toString())
        Thread.sleep(600)
        hurry.performClick()
        Thread.sleep(600)
        row.findViewById<View>(R.id.tv_btn_one).performClick()
        assertEquals(listOf("visible=true", "notify", "cancel"), calls)

        // A mentor confirms an unconfirmed meet, or a refund the student applied for.
        calls.clear()
        row = show(helper, """{"is_mentor":true,"is_confirmed":false}""")!!
        Thread.sleep(600)
        row.findViewById<View>(R.id.tv_confirm).performClick()
        row = show(helper, """{"is_mentor":true,"is_confirmed":true,"status":"apply_refund"}""")!!
        Thread.sleep(600)
        row.findViewById<View>(R.id.tv_confirm).performClick()
        // A confirmed meet without a refund leaves the bar empty.
        assertEquals(null, show(helper, """{"is_mentor":false,"is_confirmed":true}"""))
        assertEquals(listOf("visible=true", "mentorConfirm", "visible=true", "refundConfirm", "visible=false"), calls)
    }
}
