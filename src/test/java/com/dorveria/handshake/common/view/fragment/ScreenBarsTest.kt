/*
 * Opens screens in MainActivity, by finger or by the code that shows them, and checks each
 * screen's top bar and the back inside it. barBackReturns compares the bar's full text list and
 * taps fd_back_button. partyScreenBar records the top screen before opening, finds the one visible
 * toolbar within 48dp, then taps the 返回 inside it until that earlier screen is on top again. Tests
 * sign in and set a FakeServer's retrofit on the client singletons the screens read. The sign-up
 * helpers walk from Me → 我的聚会 to party a2 and tap through ApplicationDetailFragment2's steps by
 * view id.
 */
package com.dorveria.handshake.common.view.fragment

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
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
import com.dorveria.handshake.dropMoment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.fragment.SelectFriendListFragment
import com.dorveria.handshake.feature.login.view.fragment.ProfileInfoFragment
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.maskedball.view.fragment.ApplicationDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.ApplicationDetailFragment2
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatSignInfoFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.ConfirmChatRoleFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.FriendsJoinedTopicsFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.HomeMaskedBallListFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallRoomDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallTabFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallTopicListFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MyCollectionFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.NoticeListFragment
import com.dorveria.handshake.feature.moment.view.fragment.HighlightMomentFragment
import com.dorveria.handshake.feature.moment.view.fragment.MomentContainerFragment
import com.dorveria.handshake.feature.myfriend.view.fragment.DeleteMyFriendListFragment
import com.dorveria.handshake.feature.myfriend.view.fragment.MyFriendListFragment
import com.dorveria.handshake.feature.myfriend.view.fragment.MyFriendTabsFragment
import com.dorveria.handshake.feature.studyroom.view.fragment.ListStudyRoomFragment
import com.dorveria.handshake.feature.visitor.listing.ListenRoomListFragment
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.journal.list.AllJournalListFragment
import com.dorveria.handshake.keepMoment
import com.dorveria.handshake.openFirstMoment
import com.dorveria.handshake.openMeTab
import com.dorveria.handshake.openMyParties
import com.dorveria.handshake.settle
import com.dorveria.handshake.shownTexts
import com.dorveria.handshake.signInReturningUser
import com.dorveria.handshake.wallet.WalletClient
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Screens that open on their own, reached by finger from MainActivity, show the one top bar their
 * code fills (title, one 返回), and a finger on its back returns to where the user came from.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class ScreenBarsTest {

    /**
     * Step duration handed to settle in this file's waits.
     */
    private val frame = Duration.ofMillis(20)

    /**
     * [screen], opened by finger, shows its bar at its top reading 返回 and [title] (none when
     * null) and no other 返回; a finger on that back makes [top] a [returnsTo] again.
     */
    private fun barBackReturns(screen: Fragment, title: String?, top: () -> Fragment?, returnsTo: Class<*>) {
        val view = screen.requireView()
        // bar is null when the screen has no toolbar; the assert below then fails with the
        // screen's name before the bar is used.
        val bar = view.findViewById<View>(R.id.toolbar)
        settle(frame) { bar?.isShown == true }
        assertTrue("${screen.javaClass.simpleName} shows a bar", bar?.isShown == true)
        // The bar's shown texts must be exactly 返回 and then the title, in that order;
        // listOfNotNull drops a null title, so a titleless bar shows 返回 alone.
        assertEquals(screen.javaClass.simpleName, listOfNotNull("返回", title), shownTexts(bar))
        // The bar's window Y must equal the screen root's, so nothing sits above the bar inside
        // the screen.
        assertEquals(IntArray(2).also { view.getLocationInWindow(it) }[1], IntArray(2).also { bar.getLocationInWindow(it) }[1])
        // 返回 may appear only once across the whole screen, not just in the bar.
        assertEquals(1, shownTexts(view).count { it == "返回" })
        gatedTap(view.findViewById(R.id.fd_back_button))
        // top is a function, so the top fragment is read fresh on every check after the tap.
        settle(frame) { returnsTo.isInstance(top()) }
        assertTrue(screen.javaClass.simpleName, returnsTo.isInstance(top()))
    }

    @Test
    fun screensOpenedOnTheirOwnShowOneBarWhoseBackReturns() {
        // One adult profile, born 2000-01-01 and aged 20, serves both as the signed-in user and as
        // the /accounts reply, so the blind-date step runs as an adult.
        val adult = """{"uid":"u1","avatar":"a","nickname":"n","gender":1,"birthday":"2000-01-01","city":"c","current_age":"20"}"""
        signInReturningUser(adult)
        PrefsStore.putBoolean("has_show_study_room_first_enter_guide", true)
        // A 4000-byte zero-filled moment.aac in the app's files dir is handed to keepMoment and
        // paired with dropMoment in finally.
        keepMoment(File(RuntimeEnvironment.getApplication().filesDir, "moment.aac").apply { writeBytes(ByteArray(4000)) })
        // The replies give an empty study-room list, one friend Bob (awaited in the friends list),
        // no applications, and room r1 started with no members.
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
        // Hidden fragments are skipped as well as dialogs, so a screen hidden under a newer one
        // never counts as top; null when none qualifies.
        val top = { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden && it !is DialogFragment } }
        // Taps view, waits for type on top, then requires the top's class to equal type exactly,
        // with no subclasses, and returns that fragment.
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
            // The study-room entrance lives in the feed's RecyclerView and exists only once the
            // feed is bound.
            settle(frame) { home.findViewById<View>(R.id.entrance_study_room)?.isShown == true }
            barBackReturns(open(home.findViewById(R.id.entrance_study_room), ListStudyRoomFragment::class.java), "自习室", top, HomeTabFragment::class.java)
            // The listen row is the first bound feed child whose shown texts include 旁听频道; first
            // throws when no bound child has it.
            val listen = (0 until home.childCount).map { home.getChildAt(it) }.first { "旁听频道" in shownTexts(it) }
            barBackReturns(open(listen, ListenRoomListFragment::class.java), null, top, HomeTabFragment::class.java)

            // The Me tab: 想聊的主题, then 关注 → 我的爪友 → delete.
            val wanted = openMeTab(activity, R.id.text_view_add_wanted_title_btn).findViewById<View>(R.id.text_view_add_wanted_title_btn)
            barBackReturns(open(wanted, AllJournalListFragment::class.java), null, top, HomeTabFragment::class.java)
            // The following count opens MyFriendTabsFragment, which is kept so its tabs and its
            // own back can be used.
            val friends = open(openMeTab(activity, R.id.text_view_following_count).findViewById(R.id.text_view_following_count), MyFriendTabsFragment::class.java)
            gatedTap(friends.requireView().findViewById<TabLayout>(R.id.tabs_tabLayout).getTabAt(0)!!.view)
            // single() requires exactly one MyFriendListFragment among the tab screen's children.
            val mine = friends.childFragmentManager.fragments.filterIsInstance<MyFriendListFragment>().single().requireView()
            val window = activity.window.decorView // the pager moves to the tab's page in the window's draws
            // Each check draws the window; the wait ends when Bob from the fake reply is shown and
            // the list has some visible area.
            settle(frame) { window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
                "Bob" in shownTexts(mine) && mine.getGlobalVisibleRect(Rect()) }
            // The delete screen's back returns to the friend tabs, not to the home tabs.
            barBackReturns(open(mine.findViewById(R.id.image_view_right), DeleteMyFriendListFragment::class.java), null, top, MyFriendTabsFragment::class.java)
            // The tabs screen is left through its own fd_back_button to get back to the home tabs.
            gatedTap(friends.requireView().findViewById(R.id.fd_back_button))
            settle(frame) { top() is HomeTabFragment }

            // 我的聚会 → 精彩瞬间 → a moment → 私信.
            val moment = openFirstMoment(activity).requireView()
            // The private-message screen opened from a moment returns to MomentContainerFragment.
            barBackReturns(open(moment.findViewById(R.id.friend_text), SelectFriendListFragment::class.java), null, top, MomentContainerFragment::class.java)
            // back_container leaves the moment itself, back to the moments list.
            gatedTap(moment.findViewById(R.id.back_container))
            settle(frame) { top() is HighlightMomentFragment }
            // The moments list is already on top, so it is checked as it is; its back goes to
            // MaskedBallTabFragment.
            barBackReturns(top()!!, "精彩瞬间", top, MaskedBallTabFragment::class.java)

            // A blind-date room's 上麦申请, as an adult.
            BlindDateFragment2.newInstance("r1").postShowEvent()
            // The room is shown by postShowEvent with no finger path, and lands as the activity's
            // secondary fragment; apply is a lambda, so the button is looked up fresh on each
            // check.
            val apply = { (activity.secondaryFragment as? BlindDateFragment2)?.view?.findViewById<View>(R.id.textView_bottom_shangmaishengqing_text) }
            settle(frame) { apply()?.isShown == true }
            barBackReturns(open(apply()!!, MentorBoardFragment::class.java), null, top, BlindDateFragment2::class.java)
        } finally {
            // Teardown runs even after a failed assert, so the kept moment and the session do not
            // carry into later tests.
            controller.pause().stop().destroy()
            dropMoment()
            UserSession.logout()
        }
    }


    /**
     * The same pre-order walk as in BackControlsTest: the root, then every descendant.
     */
    private fun partyViews(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { partyViews(view.getChildAt(it)) } else listOf(view)

    /**
     * Seen means shown, non-zero in size and partly inside the window's visible area.
     */
    private fun partySeen(view: View) = view.isShown && view.width > 0 && view.height > 0 && view.getGlobalVisibleRect(Rect())

    /**
     * [open] shows a screen of [type] over [activity]'s top screen: it shows one bar within its top 48dp, holding [title]
     * when given, and one back (返回) in that bar; a finger on that back returns.
     */
    private fun partyScreenBar(activity: MainActivity, type: Class<out Fragment>, title: String? = null, open: () -> Unit) {
        val top = { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden && it !is DialogFragment } }
        // The screen on top before opening is the one the back must bring back, compared by
        // identity.
        val before = top()
        open()
        // Waits until type is on top and resumed, so its view and bar are laid out before they are
        // measured.
        settle(Duration.ofMillis(20)) { type.isInstance(top()) && top()!!.isResumed }
        assertTrue(type.simpleName, type.isInstance(top()))
        val screen = top()!!.requireView()
        // single() requires exactly one seen toolbar in the whole screen.
        val bar = partyViews(screen).single { it.id == R.id.toolbar && partySeen(it) }
        val density = screen.resources.displayMetrics.density
        val y = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[1] }
        // The bar's bottom must lie within 48dp plus 1 px of the screen's top; at density 3 that
        // is the screen's Y + 145 px, so a 144 px bar at the screen's own Y passes.
        assertTrue(type.simpleName, y(bar) + bar.height <= y(screen) + 48 * density + 1)
        if (title != null) assertTrue("$title in ${type.simpleName}", partyViews(bar).any { partySeen(it) && (it as? TextView)?.text?.toString() == title })
        // Exactly one seen 返回 in the whole screen, and it must be a direct child of the bar.
        val back = partyViews(screen).filter { partySeen(it) && (it as? TextView)?.text?.toString() == "返回" }.single()
        assertTrue(type.simpleName, back.parent === bar)
        gatedTap(back)
        // Identity again: only the very fragment that was on top before counts as returned.
        settle(Duration.ofMillis(20)) { top() === before }
        assertSame(type.simpleName, before, top())
    }

    @Test
    fun partyScreensShowOneBarWithTheirTitleAndABackThatReturns() {
        signInReturningUser()
        PrefsStore.putBoolean("has_shown_friend_joined_topics_guide_dialog", true)
        // The three applications cover three statuses: a1 talking_over with room r1 and two
        // members, a2 waiting_confirm, and a3 confirmed and starting a day after its date_now. The
        // friend's three parties give the three names whose contrast is checked.
        val server = FakeServer(mapOf(
            "GET /applications" to "[]", "GET /applications/self/ended" to "[]",
            "GET /topics/t1" to """{"id":"t1","name":"T"}""",
            "GET /applications/a1" to """{"id":"a1","status":"talking_over","topic":{"id":"t1"}}""",
            "GET /application/a1/room_detail" to """{"room":{"id":"r1"},"members":[{"user_id":"u1"},{"user_id":"u2"}]}""",
            "GET /applications/a2" to """{"id":"a2","status":"waiting_confirm","topic":{"id":"t1"}}""",
            "GET /applications/a3" to """{"id":"a3","status":"confirmed","user_random_status":true,"chat_id":"c3",
                "topic":{"id":"t1","date_started":"2020-01-02T10:00:00+0800","date_now":"2020-01-01T10:00:00+0800"}}""",
            "GET /application/a3/members" to """{"members":[]}""",
            "GET /friends/topics" to """[{"publisher":"u2","publisher_profile":{"uid":"u2","name":"小红"},
                "activities":[{"topic_name":"聚会一"},{"topic_name":"聚会二"},{"topic_name":"聚会三"}]}]"""))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.friends.RetrofitManager.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        try {
            // settle is called with its default step; its result is ignored, and the cast reads
            // the fragment afterwards.
            val home = settle { activity.secondaryFragment is HomeTabFragment }.let { activity.secondaryFragment as HomeTabFragment }
            // Messages → 爪友参加的聚会 by finger; the party names read on their background.
            partyScreenBar(activity, FriendsJoinedTopicsFragment::class.java, "爪友参加的聚会") {
                gatedTap(home.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.customView!!)
                // An always-true condition with a one-second step, followed by a window draw, so
                // the pager can reach the messages page.
                settle(Duration.ofSeconds(1)) { true }
                val window = activity.window.decorView
                window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
                val notices = home.childFragmentManager.fragments.single { it is NoticeListFragment }.requireView()
                settle(Duration.ofMillis(20)) { notices.findViewById<View>(R.id.layout_friends_joined)?.isShown == true }
                gatedTap(notices.findViewById(R.id.layout_friends_joined))
                // Re-reads the seen tv_topic_name TextViews of the newest
                // FriendsJoinedTopicsFragment; with no such screen it gives an empty list.
                val names = { activity.supportFragmentManager.fragments.filterIsInstance<FriendsJoinedTopicsFragment>().lastOrNull()?.view
                    ?.let { partyViews(it) }.orEmpty().filter { it.id == R.id.tv_topic_name && partySeen(it) }.map { it as TextView } }
                settle(Duration.ofMillis(20)) { names().size == 3 }
                assertEquals(3, names().size)
                names().forEach {
                    // The cast requires each name's background to be a ColorDrawable; its color is
                    // what the text sits on.
                    val under = (it.background as ColorDrawable).color
                    // compositeColors lays the text color over that background so translucent text
                    // is judged as drawn; the contrast ratio, from 1 to 21, must reach 4.5, and
                    // black on white gives 21.
                    assertTrue(it.text.toString(), ColorUtils.calculateContrast(ColorUtils.compositeColors(it.currentTextColor, under), under) >= 4.5)
                }
            }
            // Me → 我的聚会 → 我收藏的聚会 by finger.
            val parties = openMyParties(activity)
            settle(Duration.ofMillis(20)) { parties.findViewById<View>(R.id.my_collection_topic)?.isShown == true }
            partyScreenBar(activity, MyCollectionFragment::class.java, "我收藏的聚会") { gatedTap(parties.findViewById(R.id.my_collection_topic)) }
            // Opened by the code that opens them: a party after its talk, its code-name step, a signed-up party a day ahead, a topic group,
            // a topic, the room's questions and the profile form.
            partyScreenBar(activity, MaskedBallRoomDetailFragment::class.java) { MaskedBallHelper.showApplicationDetail(activity, applicationId = "a1") }
            partyScreenBar(activity, ApplicationDetailFragment2::class.java, "确认你的代号") {
                MaskedBallHelper.showApplicationDetail(activity, applicationId = "a2")
                // The code-name step is a child ConfirmChatRoleFragment of the newest fragment;
                // open waits for it so the title 确认你的代号 can show.
                settle(Duration.ofMillis(20)) { activity.supportFragmentManager.fragments.lastOrNull()?.childFragmentManager?.fragments?.any { it is ConfirmChatRoleFragment } == true }
            }
            // a3 is confirmed, and the helper is expected to open ApplicationDetailFragment.
            partyScreenBar(activity, ApplicationDetailFragment::class.java) { MaskedBallHelper.showApplicationDetail(activity, applicationId = "a3") }
            partyScreenBar(activity, MaskedBallGroupDetailFragment::class.java) { MaskedBallGroupDetailFragment.newInstance("g1").start() }
            partyScreenBar(activity, MaskedBallDetailFragment::class.java) { MaskedBallDetailFragment.newInstance("t1").start() }
            partyScreenBar(activity, MaskedBallTopicListFragment::class.java) { MaskedBallTopicListFragment.newInstance("r1", null, false).start() }
            partyScreenBar(activity, ProfileInfoFragment::class.java) { ProfileInfoFragment.newInstance(false, null).start() }
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    /** The server of a sign-up, party a2 waiting for its code name and starting in 2030, set on the clients the sign-up reads. */
    private fun signUpServer() = FakeServer(mapOf("GET /applications/self/ended" to "[]", "GET /topics/t1" to """{"id":"t1","name":"T"}""",
            "GET /applications" to """[{"id":"a2","status":"waiting_confirm","topic_id":"t1","date_started":"2030-01-02T10:00:00+0800"}]""",
            "GET /applications/a2" to """{"id":"a2","status":"waiting_confirm","topic":{"id":"t1","date_started":"2030-01-02T10:00:00+0800"}}""",
            "GET /application/a2/avatar" to "{}", "GET /received_cards" to "{}", "GET /application/a2/user_card_avatar_status" to "{}",
            "PUT /application/a2/avatar" to """{"chat_id":"c2"}""")).also { server ->
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        // Inside also, network5 and flashtalkv2 get the same retrofit as network4, and the server
        // itself is still returned to the caller.
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(server.retrofit)
    }

    /** The sign-up page's current step. */
    private fun signUpStep(activity: MainActivity) = activity.supportFragmentManager.fragments.filterIsInstance<ApplicationDetailFragment2>()
        .lastOrNull()?.childFragmentManager?.fragments?.lastOrNull()

    /**
     * True only when the current step's view holds id and that view is seen; a missing step or
     * view gives false.
     */
    private fun stepSeen(activity: MainActivity, id: Int) = signUpStep(activity)?.view?.findViewById<View>(id)?.let { partySeen(it) } == true

    /** A finger on the sign-up step's [id], once it is seen. */
    private fun tapStep(activity: MainActivity, id: Int) {
        // Wait, assert, then tap, so a step that never shows fails with an assert rather than a
        // null crash.
        settle(frame) { stepSeen(activity, id) }
        assertTrue(stepSeen(activity, id))
        gatedTap(signUpStep(activity)!!.requireView().findViewById(id))
    }

    /** Me → 我的聚会: the row of party a2, waiting for its code name. */
    private fun waitingParty(activity: MainActivity): View {
        val parties = openMyParties(activity)
        settle(frame) { parties.findViewById<View>(R.id.status_text_view)?.isShown == true }
        // findViewById returns the first status_text_view; the fake list holds one party, a2, and
        // its parent is the row that gets tapped.
        return parties.findViewById<View>(R.id.status_text_view).parent as View
    }

    /** A finger on [party], the [times]th time it is opened, and on its page's 确定. */
    private fun confirmParty(server: FakeServer, activity: MainActivity, party: View, times: Int) {
        gatedTap(party)
        // The prefix also matches user_card_avatar_status, so waiting for the count to reach times
        // makes a second open wait for its own fetch rather than the first open's.
        settle(frame) { server.requests.count { it.startsWith("GET /application/a2/user_card") } == times }
        tapStep(activity, R.id.tv_btn_confirm)
    }

    /** Me → 我的聚会 → a party waiting for its code name → 确定: the sign-up's calendar step shows under the page's one bar, titled 开始提醒. */
    @Test
    fun signUpCalendarStepShowsOneBarWithItsTitle() {
        signInReturningUser()
        val server = signUpServer()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        try {
            val party = waitingParty(activity)
            partyScreenBar(activity, ApplicationDetailFragment2::class.java, "开始提醒") {
                confirmParty(server, activity, party, 1)
                // A seen grant_view marks the calendar step as shown.
                settle(frame) { stepSeen(activity, R.id.grant_view) }
                // The cast requires the date text to be Spanned; plain text would fail here.
                val date = signUpStep(activity)!!.requireView().findViewById<TextView>(R.id.date_view).text as Spanned
                // Any digit counts match; the fake start in 2030 keeps the countdown in the
                // future.
                assertTrue("$date", Regex("还有\\d+小时\\d+分钟才会开麦").containsMatchIn(date))
                // Each colored span must reach 4.5 against white; pure red #FF0000 gives about 4.0
                // and fails.
                date.getSpans(0, date.length, ForegroundColorSpan::class.java).forEach { assertTrue(ColorUtils.calculateContrast(it.foregroundColor, Color.WHITE) >= 4.5) }
            }
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    /**
     * … → 确定 → 开始提醒 allowed → 授权: the sign-up's 等待开始 step shows under the page's one bar, titled 等待开始, whose 返回
     * returns; again, the calendar now allowed, a finger on 收到期待 moves the sign-up on to the party's page.
     */
    @Test
    fun signUpWaitStepShowsOneBarWithItsTitle() {
        signInReturningUser()
        val server = signUpServer()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        try {
            val party = waitingParty(activity)
            partyScreenBar(activity, ApplicationDetailFragment2::class.java, "等待开始") {
                confirmParty(server, activity, party, 1)
                settle(frame) { stepSeen(activity, R.id.grant_view) }
                // Calendar read and write are granted through Robolectric's shadow application
                // before 授权 is tapped.
                shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                tapStep(activity, R.id.grant_view)
                settle(frame) { signUpStep(activity) is ChatSignInfoFragment }
                assertTrue("${signUpStep(activity)}", signUpStep(activity) is ChatSignInfoFragment)
            }
            // The second open waits for the second user_card request, not the first.
            confirmParty(server, activity, party, 2)
            // With the calendar already allowed, the step after 确定 is expected to be
            // ChatSignInfoFragment; its 收到期待 is c_text_view_receive.
            settle(frame) { signUpStep(activity) is ChatSignInfoFragment }
            tapStep(activity, R.id.c_text_view_receive)
            settle(frame) { signUpStep(activity) is ApplicationDetailFragment }
            assertTrue("${signUpStep(activity)}", signUpStep(activity) is ApplicationDetailFragment)
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
