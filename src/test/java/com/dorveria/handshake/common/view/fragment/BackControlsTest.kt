/*
 * Drives the app under Robolectric, with native graphics on a 360×740dp xxhdpi screen, and checks
 * the back controls that real screens show. Small view-tree helpers walk every descendant, keep
 * only views a user can see, and pick out backs and toolbars. Another helper finds the topmost
 * non-dialog fragment. oneBackAtTheTop combines these into the shared check: at most one bar and
 * exactly one back inside a screen's top 48dp. Tests sign in a returning user, onboard a new one
 * or use a bare host activity; where screens need data, the app's Retrofit clients are pointed at
 * a FakeServer with canned JSON.
 */
package com.dorveria.handshake.common.view.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.invitation.view.fragement.InviteResultFragment
import com.dorveria.handshake.feature.login.view.fragment.SettingsFragment
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallRoomData
import com.dorveria.handshake.feature.maskedball.view.fragment.FriendsJoinedTopicsFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.HomeMaskedBallListFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.NoticeListFragment
import com.dorveria.handshake.feature.me.view.fragment.AboutFragment
import com.dorveria.handshake.feature.me.view.fragment.HelpFragment
import com.dorveria.handshake.feature.moment.view.fragment.HighlightMomentFragment
import com.dorveria.handshake.feature.outlook.view.dialog.RxOutlookTestQuitConfirmDialog
import com.dorveria.handshake.feature.outlook.view.fragment.OutlookFragment
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.openFirstMoment
import com.dorveria.handshake.openMeTab
import com.dorveria.handshake.settle
import com.dorveria.handshake.shownTexts
import com.dorveria.handshake.signInReturningUser
import com.dorveria.handshake.withKeptMoment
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
import java.time.Duration
import android.widget.EditText
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.common.view.customview.VerificationCodeView
import com.dorveria.handshake.feature.login.view.fragment.MobileLoginFragment
import com.dorveria.handshake.feature.login.view.fragment.ProfileInfoFragment
import com.dorveria.handshake.feature.login.view.fragment.VerificationCodeFragment
import com.dorveria.handshake.feature.outlook.view.fragment.MaverickTopicFragment
import com.dorveria.handshake.feature.outlook.view.fragment.OutlookGuideFragment
import java.text.SimpleDateFormat
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * Jobs of the back control: the root tabs show none; a screen shows one back, in the one bar at
 * its top (also when it is shown inside another screen), and a finger on it returns to the screen
 * before.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class BackControlsTest {

    /**
     * Step duration handed to settle in most waits below.
     */
    private val frame = Duration.ofMillis(20)

    /**
     * Pre-order walk: a group comes before its children, so the list holds the root, every nested
     * group and every leaf; a plain View yields only itself.
     */
    private fun all(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else listOf(view)

    /**
     * Seen means shown through all its ancestors, laid out with non-zero width and height, and
     * partly inside the window's visible area; a laid-out view scrolled fully out of view fails
     * the last test.
     */
    private fun seen(view: View) = view.isShown && view.width > 0 && view.height > 0 && view.getGlobalVisibleRect(Rect())

    /** The backs a user sees in [screen]: what reads 返回, and the back pictures (the web page's, help's). */
    private fun backs(screen: View) = all(screen).filter { seen(it) &&
        ((it as? TextView)?.text?.toString() == "返回" || it.id == R.id.backButton || it.id == R.id.image_view_back) }

    /**
     * Only seen views with the toolbar id count, so a toolbar in a hidden or zero-sized layout is
     * not taken as a second bar.
     */
    private fun bars(screen: View) = all(screen).filter { it.id == R.id.toolbar && seen(it) }

    /**
     * The last added fragment that is not a dialog, so a dialog over a screen does not replace the
     * screen as top; last throws NoSuchElementException when no fragment qualifies.
     */
    private fun top(activity: FragmentActivity) = activity.supportFragmentManager.fragments.last { it.isAdded && it !is DialogFragment }

    /**
     * Window Y of the view's top edge; comparing two views in window coordinates keeps parent
     * offsets out of the check.
     */
    private fun windowY(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]

    /** [screen] shows at most one bar and one back, within the screen's top 48dp; that back. */
    private fun oneBackAtTheTop(screen: View): View {
        // Zero bars also passes, so a screen whose back sits outside a toolbar still fits; two or
        // more bars fail.
        assertTrue(bars(screen).size <= 1)
        // single() fails both when there is no back and when there are two, for instance a 返回 text
        // plus a back picture in the same screen.
        val back = backs(screen).single()
        // The back's bottom must lie within 48dp of the screen's top. At xxhdpi the density is 3,
        // so the limit is 144 px: under a screen at window Y 80, a back at Y 90 that is 126 px
        // tall ends at 216 ≤ 224 and passes, while a back lower in a row fails.
        assertTrue(windowY(back) + back.height <= windowY(screen) + 48 * back.resources.displayMetrics.density)
        // Returned so that callers tap exactly the view that passed the check.
        return back
    }

    @Test
    fun rootTabsShowNoBack() {
        signInReturningUser()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        try {
            // The home tabs are the activity's secondary fragment, and the tab layout is looked up
            // only once that fragment is there.
            settle(frame) { activity.secondaryFragment is HomeTabFragment }
            val tabs = activity.secondaryFragment!!.requireView().findViewById<TabLayout>(R.id.tab_layout)!!
            val window = activity.window.decorView
            for (i in 0 until tabs.tabCount) {
                // The tap goes on each tab's custom view, the part a finger touches.
                gatedTap(tabs.getTabAt(i)!!.customView!!)
                settle(Duration.ofSeconds(1)) { true }
                // Drawing the whole window into a throwaway bitmap runs a draw pass, in which the
                // pager moves to the tapped tab's page before backs are looked for.
                window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
                settle(frame) { true }
                // The message names the tab index, so a failure points at the tab that showed a
                // back.
                assertEquals("tab $i", emptyList<View>(), backs(window))
            }
        } finally {
            // The activity is taken down in lifecycle order, and the session is logged out even
            // when an assert failed.
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    @Test
    fun aboutShowsOneBackThatReturnsToHelp() {
        // The bare host from GKActivityTest gets ContextHolder set before it is built; no sign-in
        // or fake server is used here.
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val host = controller.get()
        try {
            // Help is opened by code; the about row and the about screen's one back are then
            // reached by finger.
            HelpFragment().start()
            settle(frame) { top(host) is HelpFragment }
            gatedTap(top(host).requireView().findViewById(R.id.frame_layout_about_us))
            settle(frame) { top(host) is AboutFragment }
            // oneBackAtTheTop checks the about screen and also returns the back that gets tapped.
            gatedTap(oneBackAtTheTop(top(host).requireView()))
            settle(frame) { top(host) is HelpFragment }
            // Repeating the settle condition as an assert makes the test fail here if settle
            // returns without the condition holding.
            assertTrue(top(host) is HelpFragment)
        } finally {
            controller.destroy()
        }
    }

    @Test
    fun personalPageBackIsAPictureThatReturnsToMe() {
        signInReturningUser()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        try {
            // openMeTab is given the personal-page row's id and returns a view that holds it; the
            // row is looked up there and tapped.
            gatedTap(openMeTab(activity, R.id.text_view_personal_page).findViewById(R.id.text_view_personal_page))
            settle(frame) { top(activity) is BrowserFragment }
            val back = oneBackAtTheTop(top(activity).requireView())
            // This back is a picture: an ImageView with a drawable set, not a 返回 text.
            assertTrue(back is ImageView && back.drawable != null)
            gatedTap(back)
            // The web page's back must bring HomeTabFragment back on top.
            settle(frame) { top(activity) is HomeTabFragment }
            assertTrue(top(activity) is HomeTabFragment)
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    @Test
    fun momentDetailShowsOneBarWhoseBackReturnsToTheMoments() = withKeptMoment { activity ->
        openFirstMoment(activity)
        // Exactly one toolbar is required here, which is stricter than oneBackAtTheTop's at most
        // one.
        assertEquals(1, bars(top(activity).requireView()).size)
        gatedTap(oneBackAtTheTop(top(activity).requireView()))
        // openFirstMoment came from the moments list, so the detail's back must return to
        // HighlightMomentFragment.
        settle(frame) { top(activity) is HighlightMomentFragment }
        assertTrue(top(activity) is HighlightMomentFragment)
    }

    /**
     * Screens built of two layouts, reached by finger: the personality test's questions (inside
     * the test's host), help (its own back and title once stood under its rows) and an
     * invitation's result (inside the result's host) show one bar with one back at the top, and
     * a finger on it returns.
     */
    @Test
    fun twoLayoutScreensShowOneBackThatReturns() {
        signInReturningUser()
        // Set before the activity starts, so the guide dialog named by this key counts as already
        // shown.
        PrefsStore.putBoolean("has_shown_friend_joined_topics_guide_dialog", true)
        // Canned replies keyed by method and path. They give a test banner and one question whose
        // choice reads 是, one friend's applying party 夜谈, an invitation yielding chat c1, and for
        // c1 a just_show_msg reply whose failure message 房间已满 is what the result screen is awaited
        // on.
        val server = FakeServer(mapOf(
            "GET /new_test/banner" to """{"id":"t1","name":"T"}""",
            "GET /test_questions" to """{"questions":[{"id":"q1","heading":"Q","choices":[{"key":"a","text":"是"}]}]}""",
            "GET /friends/topics" to """[{"publisher":"u2","publisher_profile":{"name":"Bob"},
                "activities":[{"topic_id":"t9","topic_name":"夜谈","topic_status":"applying","publisher":"u2"}]}]""",
            "POST /topic/invitations" to """{"chat_id":"c1"}""",
            "GET /topic_codes/c1/new" to """{"action":"just_show_msg","type":"just_show_msg","failure_message":"房间已满"}"""))
        // Each client singleton's setRetrofit is taken as a function reference and called with the
        // same fake retrofit.
        listOf(com.dorveria.handshake.network4.RetrofitClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network5.RetrofitClient.getInstance()::setRetrofit,
            com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance()::setRetrofit,
            com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network3.ApiClient.getInstance()::setRetrofit,
            com.dorveria.handshake.client2.ApiClient.getInstance()::setRetrofit,
            com.dorveria.handshake.friends.RetrofitManager.getInstance()::setRetrofit).forEach { it(server.retrofit) }
        // Built only after the clients are swapped, so requests made while it starts already reach
        // the fake server.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The first seen view whose text equals text exactly, or null when there is none; the
        // waits below read null as not yet.
        fun find(root: View, text: String) = all(root).firstOrNull { seen(it) && (it as? TextView)?.text?.toString() == text }
        /** The screen of [type] on top shows one back at its top; a finger on it (then [confirm]) returns to [before]. */
        fun oneBackReturns(type: Class<*>, before: Class<*>, confirm: () -> Unit = {}) {
            // The wait on type comes first, so the back is looked for in the right screen.
            settle(frame) { type.isInstance(top(activity)) }
            gatedTap(oneBackAtTheTop(top(activity).requireView()))
            // confirm runs between the tap and the wait, for screens whose back opens a dialog
            // before leaving.
            confirm()
            settle(frame) { before.isInstance(top(activity)) }
            assertTrue(before.isInstance(top(activity)))
        }
        try {
            settle(frame) { activity.secondaryFragment is HomeTabFragment }
            val tab = activity.secondaryFragment as HomeTabFragment
            // The personality test from the home feed's 性格测试; leaving it asks first.
            val feed = tab.childFragmentManager.fragments.filterIsInstance<HomeMaskedBallListFragment>().single()
            // Waits for both the banner in the page state and a seen 性格测试 entry; the cast throws
            // if the page state is not MaskedBallRoomData.
            settle(frame) { (feed.getPageState() as MaskedBallRoomData).newTestBanner != null && find(feed.requireView(), "性格测试") != null }
            gatedTap(find(feed.requireView(), "性格测试")!!)
            // The test counts as open only when its choice 是 from the fake question is seen.
            settle(frame) { (top(activity) as? OutlookFragment)?.let { find(it.requireView(), "是") } != null }
            oneBackReturns(OutlookFragment::class.java, HomeTabFragment::class.java) {
                // The back first opens RxOutlookTestQuitConfirmDialog, which is found among the
                // activity's fragments.
                settle(frame) { activity.supportFragmentManager.fragments.any { it is RxOutlookTestQuitConfirmDialog } }
                settle(Duration.ofMillis(600)) { true } // a second back within 500 ms is dropped
                // The leave button is looked up in the dialog's own window through requireDialog.
                gatedTap(activity.supportFragmentManager.fragments.filterIsInstance<RxOutlookTestQuitConfirmDialog>().single()
                    .requireDialog().findViewById(R.id.text_view_leave))
            }

            // Help, from Me → settings → 关于我们.
            gatedTap(openMeTab(activity, R.id.image_view_message).findViewById(R.id.image_view_message))
            settle(frame) { top(activity) is SettingsFragment }
            val settings = top(activity).requireView().findViewById<RecyclerView>(R.id.settings_recycler_view)
            // The settings list is scrolled 300 px on each check until 关于我们 is seen; the let turns
            // scrollBy's Unit into false, so only finding the row ends the wait.
            settle(frame) { find(settings, "关于我们") != null || settings.scrollBy(0, 300).let { false } }
            gatedTap(find(settings, "关于我们")!!)
            settle(frame) { top(activity) is HelpFragment }
            // The bar must show the title 帮助 alone; help's back is a picture, so it adds no text
            // here.
            assertEquals(listOf("帮助"), shownTexts(top(activity).requireView().findViewById(R.id.toolbar)))
            oneBackReturns(HelpFragment::class.java, SettingsFragment::class.java)

            // An invitation's result, from Messages → 爪友参加的聚会 → a party still taking sign-ups.
            settle(Duration.ofMillis(600)) { activity.onBackPressed(); top(activity) is HomeTabFragment }
            val window = activity.window.decorView
            // Tabs are zero-based, so this taps the third tab.
            gatedTap(tab.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.view)
            val pager = tab.requireView().findViewById<View>(R.id.view_pager)
            // Each check draws the window, and the wait ends when the pager has scrolled exactly
            // two page widths, which is page index 2; a 1080 px wide pager needs scrollX 2160.
            settle(Duration.ofMillis(16)) { window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
                pager.scrollX == 2 * pager.width }
            // The messages list is looked up only after the pager has reached its page.
            val messages = tab.childFragmentManager.fragments.single { it is NoticeListFragment }.requireView()
            // let(::seen) == true reads a missing row as not yet seen.
            settle(frame) { messages.findViewById<View>(R.id.layout_friends_joined)?.let(::seen) == true }
            gatedTap(messages.findViewById(R.id.layout_friends_joined))
            settle(frame) { (top(activity) as? FriendsJoinedTopicsFragment)?.let { find(it.requireView(), "夜谈") } != null }
            gatedTap(find(top(activity).requireView(), "夜谈")!!)
            // The result screen counts as open once 房间已满, the fake failure message, is seen.
            settle(frame) { (top(activity) as? InviteResultFragment)?.let { find(it.requireView(), "房间已满") } != null }
            oneBackReturns(InviteResultFragment::class.java, FriendsJoinedTopicsFragment::class.java)
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    /**
     * A new user's onboarding, by finger: the profile form's back opens the personality test's
     * guide; its 跳过 (group B) opens the topic whose one back returns to the guide; the guide's
     * test shows its questions under the one bar with no back, as the questions swallow back there.
     */
    @Test
    fun newUserGuideTopicBackReturnsAndTheGuideTestShowsNoBack() {
        // No user is signed in; these prefs mark the privacy policy as confirmed and this run as a
        // first start before the activity is built.
        PrefsStore.putBoolean("is_privacy_policy_confirmed", true)
        PrefsStore.putBoolean("isfirststart", true)
        // The account's creation time is formatted with a numeric zone offset such as +08:00, so
        // the fake account reads as created at test time.
        val created = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).format(Date()) // a sign-up just now
        // Replies carry a Date header of the current UTC time in RFC 1123 form, and the A/B group
        // reply is B.
        val server = FakeServer(mapOf("POST /mobile/verification" to """{"ok":true}""",
            "POST /oauth/jwt" to """{"access_token":"t1","uid":"u1"}""", "GET /accounts" to """{"uid":"u1","date_created":"$created"}""",
            "GET /abtest/group" to """{"group":"B"}""", "GET /new_test/banner" to """{"id":"t1","name":"T","is_answered":false}""",
            "GET /test_questions" to """{"questions":[{"id":"q1","heading":"Q","choices":[{"key":"a","text":"是"}]}]}"""),
            headers = mapOf("Date" to DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))))
        listOf(com.dorveria.handshake.network3.ApiClient.getInstance()::setRetrofit, com.dorveria.handshake.network4.RetrofitClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network5.RetrofitClient.getInstance()::setRetrofit, com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance()::setRetrofit,
            com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance()::setRetrofit, BoardsClient.getInstance()::setRetrofit).forEach { it(server.retrofit) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Waits for a fragment of type to be on top and resumed, then casts it; the cast throws if
        // the wait ended without one.
        fun <T> await(type: Class<T>): T = settle(frame) { type.isInstance(top(activity)) && top(activity).isResumed }.let { type.cast(top(activity))!! }
        try {
            val login = await(MobileLoginFragment::class.java).requireView()
            // The phone number is written straight into the field; only the next button is tapped.
            login.findViewById<EditText>(R.id.et_phone).setText("13800000000")
            gatedTap(login.findViewById(R.id.tv_next))
            // The code is filled in through setEditTextContent rather than digit taps, and the
            // profile form is awaited next.
            await(VerificationCodeFragment::class.java).requireView().findViewById<VerificationCodeView>(R.id.verification_code_view).setEditTextContent("1234")
            gatedTap(oneBackAtTheTop(await(ProfileInfoFragment::class.java).requireView()))
            val guide = await(OutlookGuideFragment::class.java)
            // Skip is tapped only after the fake server has logged the A/B group request; logged
            // entries start with method and path.
            settle(frame) { server.requests.any { it.startsWith("GET /abtest/group") } }
            gatedTap(guide.requireView().findViewById(R.id.text_view_skip))
            gatedTap(oneBackAtTheTop(await(MaverickTopicFragment::class.java).requireView()))
            // Identity, not type: the topic's back must return to the same guide instance.
            assertTrue(await(OutlookGuideFragment::class.java) === guide)

            gatedTap(guide.requireView().findViewById(R.id.text_view_begin_test))
            val test = await(OutlookFragment::class.java).requireView()
            settle(frame) { all(test).any { seen(it) && (it as? TextView)?.text?.toString() == "是" } }
            assertEquals(1, bars(test).size)
            // Unlike oneBackAtTheTop, this requires no back at all.
            assertEquals(emptyList<View>(), backs(test))
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
