package com.dorveria.handshake.feature.meet.controller.helper

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.meet.view.dialogfragment.MeetDetailMenuDialogFragment
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.module.meet.helper.event.MeetMenuEvent
import com.dorveria.handshake.tracking.SensorsEventParams
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Job 73 (manage a consultation): the meet detail status bar shows the other side's name, the
 * meet type tag and price; its menu icon opens the menu dialog, whose row tap posts MeetMenuEvent
 * for the page and closes the menu.
 */
@RunWith(RobolectricTestRunner::class)
class MeetDetailStatusBarHelperTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The ids MeetDetailStatusBarHelper looks up, with the types it casts them to. */
    private fun bar(host: GKActivityTest.HostActivity) = FrameLayout(host).apply {
        addView(View(host).also { it.id = R.id.view_status_bar })
        addView(ConstraintLayout(host).also { named ->
            named.id = R.id.layout_anonymous
            named.addView(ImageView(host).also { it.id = R.id.iv_meet_detail_mentor_avatar })
            named.addView(ImageView(host).also { it.id = R.id.iv_meet_detail_menu })
            listOf(R.id.tv_meet_detail_mentor_nickname, R.id.tv_meet_detail_rating, R.id.tv_meet_detail_rating_label)
                .forEach { id -> named.addView(TextView(host).also { it.id = id }) }
        })
        addView(ConstraintLayout(host).also { anonymous ->
            anonymous.id = R.id.layout_user
            anonymous.addView(ImageView(host).also { it.id = R.id.iv_meet_detail_menu_2 })
            listOf(R.id.tv_meet_detail_mentor_nickname_2, R.id.tv_meet_detail_badge, R.id.tv_meet_detail_badge_label)
                .forEach { id -> anonymous.addView(TextView(host).also { it.id = id }) }
        })
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun boundMeetShowsTypeAndPriceAndMenuRowPostsEventAndCloses() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val events = mutableListOf<MeetMenuEvent>()
        val subscription = RxBus.observe(MeetMenuEvent::class.java).subscribe { events += it }
        try {
            val host = controller.get()
            val view = bar(host)
            val meet = Gson().fromJson(
                """{"id":"m1","type":"offline","price":1990,"is_mentor":false,"is_anonymous":false,"mentor":{"id":"t1","nickname":"Li"}}""",
                Meet::class.java
            )
            MeetDetailStatusBarHelper(view, 7).bind(meet, SensorsEventParams())
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.view_status_bar).visibility)
            assertEquals("Li", text(view, R.id.tv_meet_detail_mentor_nickname))
            assertEquals("线下约见", text(view, R.id.tv_meet_detail_rating))
            assertEquals("¥19.90", text(view, R.id.tv_meet_detail_rating_label))

            Thread.sleep(600) // taps within 500 ms of the last accepted one are dropped
            view.findViewById<View>(R.id.iv_meet_detail_menu).performClick()
            idle()
            val menu = host.supportFragmentManager.fragments.filterIsInstance<MeetDetailMenuDialogFragment>().single()
            val rows = menu.requireView().findViewById<RecyclerView>(R.id.list_view)
            assertEquals(1, rows.childCount)
            Thread.sleep(600)
            rows.getChildAt(0).performClick()
            idle()
            assertEquals(listOf("7:" + host.getString(R.string.meet_detail_menu_about_meet)), events.map { "${it.sourcePageId}:${it.title}" })
            assertFalse(menu.isAdded)
        } finally { subscription.unsubscribe(); controller.destroy(); Thread.sleep(600) /* leaves the shared tap gate open for the next test */ }
    }

    @Test
    fun anonymousMeetOfTheMentorFillsTheSecondSetWithTheMember() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val host = controller.get()
            val view = bar(host)
            val meet = Gson().fromJson(
                """{"id":"m2","type":"voice","price":500,"is_mentor":true,"is_anonymous":true,"member":{"id":"u1","nickname":"Wu","is_profile_completed":false}}""",
                Meet::class.java
            )
            MeetDetailStatusBarHelper(view, 7).bind(meet, SensorsEventParams())
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_user).visibility)
            assertEquals(View.GONE, view.findViewById<View>(R.id.layout_anonymous).visibility)
            assertEquals("Wu", text(view, R.id.tv_meet_detail_mentor_nickname_2))
            assertEquals(View.GONE, view.findViewById<View>(R.id.tv_meet_detail_mentor_nickname_2).visibility)
            assertEquals("语音电话", text(view, R.id.tv_meet_detail_badge))
            assertEquals("¥5.00", text(view, R.id.tv_meet_detail_badge_label))
            assertEquals("", text(view, R.id.tv_meet_detail_rating))

            // The member has not filled in a profile: tapping the name says so.
            Thread.sleep(600)
            view.findViewById<View>(R.id.tv_meet_detail_mentor_nickname_2).performClick()
            idle()
            assertEquals("该学员暂未编辑资料", ShadowToast.getTextOfLatestToast())
            Thread.sleep(600)
            view.findViewById<View>(R.id.iv_meet_detail_menu_2).performClick()
            idle()
            assertTrue(host.supportFragmentManager.fragments.any { it is MeetDetailMenuDialogFragment })
        } finally { controller.destroy(); Thread.sleep(600) /* leaves the shared tap gate open for the next test */ }
    }
}
