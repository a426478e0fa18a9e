package com.dorveria.handshake.common.view.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.board.view.BlindDateFragment2
import com.dorveria.handshake.board.view.MentorBoardFragment
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.fragment.SelectFriendListFragment
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.HomeMaskedBallListFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallTabFragment
import com.dorveria.handshake.feature.moment.view.fragment.HighlightMomentFragment
import com.dorveria.handshake.feature.moment.view.fragment.MomentContainerFragment
import com.dorveria.handshake.feature.myfriend.view.fragment.DeleteMyFriendListFragment
import com.dorveria.handshake.feature.myfriend.view.fragment.MyFriendListFragment
import com.dorveria.handshake.feature.myfriend.view.fragment.MyFriendTabsFragment
import com.dorveria.handshake.feature.studyroom.view.fragment.ListStudyRoomFragment
import com.dorveria.handshake.feature.visitor.listing.ListenRoomListFragment
import com.dorveria.handshake.dropMoment
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.journal.list.AllJournalListFragment
import com.dorveria.handshake.keepMoment
import com.dorveria.handshake.openFirstMoment
import com.dorveria.handshake.openMeTab
import com.dorveria.handshake.settle
import com.dorveria.handshake.shownTexts
import com.dorveria.handshake.signInReturningUser
import com.dorveria.handshake.wallet.WalletClient
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Screens that open on their own, reached by finger from MainActivity, show the one top bar their
 * code fills (title, one 返回), and a finger on its back returns to where the user came from.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class ScreenBarsTest {

    private val frame = Duration.ofMillis(20)

    /**
     * [screen], opened by finger, shows its bar at its top reading 返回 and [title] (none when
     * null) and no other 返回; a finger on that back makes [top] a [returnsTo] again.
     */
    private fun barBackReturns(screen: Fragment, title: String?, top: () -> Fragment?, returnsTo: Class<*>) {
        val view = screen.requireView()
        val bar = view.findViewById<View>(R.id.toolbar)
        settle(frame) { bar?.isShown == true }
        assertTrue("${screen.javaClass.simpleName} shows a bar", bar?.isShown == true)
        assertEquals(screen.javaClass.simpleName, listOfNotNull("返回", title), shownTexts(bar))
        assertEquals(IntArray(2).also { view.getLocationInWindow(it) }[1], IntArray(2).also { bar.getLocationInWindow(it) }[1])
        assertEquals(1, shownTexts(view).count { it == "返回" })
        gatedTap(view.findViewById(R.id.fd_back_button))
        settle(frame) { returnsTo.isInstance(top()) }
        assertTrue(screen.javaClass.simpleName, returnsTo.isInstance(top()))
    }

    @Test
    fun screensOpenedOnTheirOwnShowOneBarWhoseBackReturns() {
        val adult = """{"uid":"u1","avatar":"a","nickname":"n","gender":1,"birthday":"2000-01-01","city":"c","current_age":"20"}"""
        signInReturningUser(adult)
        PrefsStore.putBoolean("has_show_study_room_first_enter_guide", true)
        keepMoment(File(RuntimeEnvironment.getApplication().filesDir, "moment.aac").apply { writeBytes(ByteArray(4000)) })
        val server = FakeServer(mapOf("GET /accounts" to adult, "GET /study_rooms" to "[]",
            "GET /relationships/all" to """[{"id":"f1","to_user":{"user_id":"u2","nickname":"Bob"}}]""",
            "GET /applications" to "[]", "GET /applications/self/ended" to "[]",
            "GET /rooms/r1" to """{"id":"r1","status":"started"}""", "GET /rooms/r1/room_members" to """{"members":[]}""",
            "GET /rooms/r1/audience_members" to "[]"))
        listOf(com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance()::setRetrofit, com.dorveria.handshake.network2.ApiClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network3.ApiClient.getInstance()::setRetrofit, com.dorveria.handshake.network4.RetrofitClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network5.RetrofitClient.getInstance()::setRetrofit, com.dorveria.handshake.api3.ApiClient.getInstance()::setRetrofit,
            BoardsClient.getInstance()::setRetrofit, WalletClient.getInstance()::setRetrofit).forEach { it(server.retrofit) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val top = { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden && it !is DialogFragment } }
        fun <T> open(view: View, type: Class<T>): Fragment {
            gatedTap(view)
            settle(frame) { type.isInstance(top()) }
            assertEquals(type, top()?.javaClass)
            return top()!!
        }
        try {
            // The home feed: 自习室 and 旁听频道.
            val home = (activity.secondaryFragment as HomeTabFragment).childFragmentManager.fragments
                .filterIsInstance<HomeMaskedBallListFragment>().single().requireView().findViewById<RecyclerView>(R.id.recycler_view)
            settle(frame) { home.findViewById<View>(R.id.entrance_study_room)?.isShown == true }
            barBackReturns(open(home.findViewById(R.id.entrance_study_room), ListStudyRoomFragment::class.java), "自习室", top, HomeTabFragment::class.java)
            val listen = (0 until home.childCount).map { home.getChildAt(it) }.first { "旁听频道" in shownTexts(it) }
            barBackReturns(open(listen, ListenRoomListFragment::class.java), null, top, HomeTabFragment::class.java)

            // The Me tab: 想聊的主题, then 关注 → 我的爪友 → delete.
            val wanted = openMeTab(activity, R.id.text_view_add_wanted_title_btn).findViewById<View>(R.id.text_view_add_wanted_title_btn)
            barBackReturns(open(wanted, AllJournalListFragment::class.java), null, top, HomeTabFragment::class.java)
            val friends = open(openMeTab(activity, R.id.text_view_following_count).findViewById(R.id.text_view_following_count), MyFriendTabsFragment::class.java)
            gatedTap(friends.requireView().findViewById<TabLayout>(R.id.tabs_tabLayout).getTabAt(0)!!.view)
            val mine = friends.childFragmentManager.fragments.filterIsInstance<MyFriendListFragment>().single().requireView()
            val window = activity.window.decorView // the pager moves to the tab's page in the window's draws
            settle(frame) { window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
                "Bob" in shownTexts(mine) && mine.getGlobalVisibleRect(Rect()) }
            barBackReturns(open(mine.findViewById(R.id.image_view_right), DeleteMyFriendListFragment::class.java), null, top, MyFriendTabsFragment::class.java)
            gatedTap(friends.requireView().findViewById(R.id.fd_back_button))
            settle(frame) { top() is HomeTabFragment }

            // 我的聚会 → 精彩瞬间 → a moment → 私信.
            val moment = openFirstMoment(activity).requireView()
            barBackReturns(open(moment.findViewById(R.id.friend_text), SelectFriendListFragment::class.java), null, top, MomentContainerFragment::class.java)
            gatedTap(moment.findViewById(R.id.back_container))
            settle(frame) { top() is HighlightMomentFragment }
            barBackReturns(top()!!, "精彩瞬间", top, MaskedBallTabFragment::class.java)

            // A blind-date room's 上麦申请, as an adult.
            BlindDateFragment2.newInstance("r1").postShowEvent()
            val apply = { (activity.secondaryFragment as? BlindDateFragment2)?.view?.findViewById<View>(R.id.textView_bottom_shangmaishengqing_text) }
            settle(frame) { apply()?.isShown == true }
            barBackReturns(open(apply()!!, MentorBoardFragment::class.java), null, top, BlindDateFragment2::class.java)
        } finally {
            controller.pause().stop().destroy()
            dropMoment()
            UserSession.logout()
        }
    }
}
