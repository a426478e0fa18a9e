package com.dorveria.handshake.feature.meet.controller.helper

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.meet.view.dialogfragment.MeetDetailMenuDialogFragment
import com.dorveria.handshake.feature.meet.view.fragment.MeetDetailFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.meetv1.ApiClient
import com.dorveria.handshake.module.meet.helper.event.MeetMenuEvent
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Manage a consultation: the meet detail's status bar shows the other side's name, the
 * meet type tag and price (an anonymous meet in the second set); its menu icon opens the menu
 * dialog, whose row tap posts MeetMenuEvent for the page and closes the menu; a member without a
 * profile says so when the avatar is tapped.
 */
@RunWith(RobolectricTestRunner::class)
class MeetDetailStatusBarHelperTest {

    @Test
    fun detailShowsTheOtherSideAndItsMenuRowPostsEventAndCloses() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val events = mutableListOf<MeetMenuEvent>()
        val subscription = RxBus.observe(MeetMenuEvent::class.java).subscribe { events += it }
        try {
            val host = controller.get()
            fun open(meet: String): MeetDetailFragment {
                ApiClient.getInstance().setRetrofit(FakeServer(mapOf("GET /meets/7" to meet, "GET /meet_drafts/7/questions" to "[]",
                    "GET /meets/7/order" to "{}", "GET /mentors/m1" to """{"id":"m1","tags":[]}""")).retrofit)
                val fragment = MeetDetailFragment.newInstance("s", "7", false)
                host.supportFragmentManager.beginTransaction().add(host.main, fragment).commitNow()
                settle { fragment.requireView().findViewById<View>(R.id.view_status_bar).visibility == View.VISIBLE }
                Thread.sleep(600) // taps within 500 ms of the last accepted one are dropped
                return fragment
            }
            fun text(fragment: MeetDetailFragment, id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

            val named = open("""{"id":"7","type":"offline","price":1990,"is_mentor":false,"is_anonymous":false,"mentor":{"id":"m1","nickname":"Li"}}""")
            assertEquals(listOf("Li", "线下约见", "¥19.90"), listOf(R.id.tv_meet_detail_mentor_nickname, R.id.tv_meet_detail_rating, R.id.tv_meet_detail_rating_label).map { text(named, it) })
            named.requireView().findViewById<View>(R.id.iv_meet_detail_menu).let { fingerTap(it.rootView, it) }
            shadowOf(Looper.getMainLooper()).idle()
            val menu = host.supportFragmentManager.fragments.filterIsInstance<MeetDetailMenuDialogFragment>().single()
            Thread.sleep(600)
            menu.requireView().findViewById<RecyclerView>(R.id.list_view).getChildAt(0).let { fingerTap(it.rootView, it) }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("${named.hashId}:" + host.getString(R.string.meet_detail_menu_about_meet)), events.map { "${it.sourcePageId}:${it.title}" })
            assertFalse(menu.isAdded)

            // The mentor's anonymous meet names the member in the second set, where the name stays hidden.
            val anonymous = open("""{"id":"7","type":"voice","price":500,"is_mentor":true,"is_anonymous":true,"member":{"id":"u1","nickname":"Wu","is_profile_completed":false},"mentor":{"id":"m1"}}""")
            assertEquals(View.GONE, anonymous.requireView().findViewById<View>(R.id.layout_anonymous).visibility)
            assertEquals(listOf("Wu", "语音电话", "¥5.00"), listOf(R.id.tv_meet_detail_mentor_nickname_2, R.id.tv_meet_detail_badge, R.id.tv_meet_detail_badge_label).map { text(anonymous, it) })
            assertEquals(View.GONE, anonymous.requireView().findViewById<View>(R.id.tv_meet_detail_mentor_nickname_2).visibility)
            // In a named meet, a member without a profile says so when the mentor taps the avatar.
            val member = open("""{"id":"7","type":"voice","price":500,"is_mentor":true,"member":{"id":"u1","nickname":"Wu","is_profile_completed":false},"mentor":{"id":"m1"}}""")
            member.requireView().findViewById<View>(R.id.iv_meet_detail_mentor_avatar).let { fingerTap(it.rootView, it) }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("该学员暂未编辑资料", ShadowToast.getTextOfLatestToast())
        } finally { subscription.unsubscribe(); controller.destroy(); Thread.sleep(600) /* leaves the shared tap gate open for the next test */ }
    }
}
