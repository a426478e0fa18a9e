/*
 * Each test signs in a returning user in the newbie period, builds MainActivity and taps the 聊天
 * tab through openChatTab, which waits for a dialog of the asked type and returns it. The first
 * test taps the gift dialog's picture and expects a BrowserFragment as the secondary fragment. The
 * other two store yesterday's day key as "second_day_guide_first_day", so the tab shows the
 * second-day guide instead. One closes that guide by its button. The other serves a topic with an
 * empty start_time_list and checks that its name still shows. Every finally block destroys the
 * activity and logs out.
 */
package com.dorveria.handshake.feature.main.view.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.dialogfragment.SecondDayGuideForFirstTimeDialogFragment
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.NewbiePrivilegeGiftDialogFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar

/**
 * Newbie pop-ups: a user in the newbie period who first opens the 聊天 tab is shown the
 * newbie gift, whose picture a finger opens; on a later day than the first use, the tab shows the
 * second-day guide instead, which its close button shuts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class HomeTabFragmentTest {

    /** A finger on the 聊天 tab; gives the dialog [T] that then shows. */
    private inline fun <reified T : DialogFragment> openChatTab(controller: ActivityController<MainActivity>): T {
        // The cast throws if the secondary fragment is not the home tab.
        val bar = (controller.get().secondaryFragment as HomeTabFragment).requireView().findViewById<TabLayout>(R.id.tab_layout)
        // Every tab must have a custom view, and single fails unless exactly one label reads 聊天.
        val chat = (0 until bar.tabCount).map { bar.getTabAt(it)!!.customView!! }
            .single { it.findViewById<TextView>(R.id.tv_label).text == "聊天" }
        // The tap starts from the activity's decor view, the root the tab is found under.
        fingerTap(controller.get().window.decorView, chat)
        settle { controller.get().supportFragmentManager.fragments.any { it is T } }
        // single also fails if two dialogs of this type were added.
        return controller.get().supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    @Test
    fun theNewbieGiftPictureOpensTheGiftPage() {
        signInReturningUser("""{"uid":"u1","is_in_newbie_period":true}""")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // The view is looked up in the dialog's own window, where a dialog fragment's content
            // lives, not in the activity.
            val picture = openChatTab<NewbiePrivilegeGiftDialogFragment>(controller).requireDialog().findViewById<View>(R.id.delete_button)
            // The tap is sent only once the view is actually shown.
            settle { picture.isShown }
            Thread.sleep(600) // a tap within 500 ms of another test's tap is dropped
            fingerTap(picture.rootView, picture)
            settle { controller.get().secondaryFragment is BrowserFragment }
            assertTrue(controller.get().secondaryFragment is BrowserFragment)
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    @Test
    fun theSecondDayGuideClosesByItsButton() {
        signInReturningUser("""{"uid":"u1","is_in_newbie_period":true}""")
        // Day key is year × 1000 + day of year: day 45 of 2024 gives 2024045, so today − 1 is
        // 2024044.
        val today = Calendar.getInstance().let { it.get(Calendar.YEAR) * 1000L + it.get(Calendar.DAY_OF_YEAR) }
        // A first day before today makes this run count as a later day, which selects the
        // second-day guide.
        PrefsStore.putLong("second_day_guide_first_day", today - 1)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val guide = openChatTab<SecondDayGuideForFirstTimeDialogFragment>(controller)
            val close = guide.requireDialog().findViewById<View>(R.id.close)
            Thread.sleep(600) // a tap within 500 ms of another test's tap is dropped
            fingerTap(close.rootView, close)
            // Running the pending main-looper work lets the dismiss finish before isAdded is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(guide.isAdded)
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    @Test
    fun aSecondDayGuideTopicWithoutStartTimesStillShowsItsName() {
        signInReturningUser("""{"uid":"u1","is_in_newbie_period":true}""")
        val today = Calendar.getInstance().let { it.get(Calendar.YEAR) * 1000L + it.get(Calendar.DAY_OF_YEAR) }
        PrefsStore.putLong("second_day_guide_first_day", today - 1)
        // The only answer given is one topic named 夜聊 whose start_time_list is empty.
        val server = com.dorveria.handshake.FakeServer(mapOf("GET /newbie_topics_recommend" to """[{"name":"夜聊","start_time_list":[]}]"""))
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val guide = openChatTab<SecondDayGuideForFirstTimeDialogFragment>(controller)
            val list = guide.requireDialog().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
            // Only bound children are read, and rows without a tv_name view are skipped.
            val names = { (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_name)?.text?.toString() } }
            settle(java.time.Duration.ofMillis(100)) { names().isNotEmpty() } // the location wait runs on the looper clock
            // The message shows the names found if the list differs.
            assertTrue(names().toString(), names() == listOf("夜聊"))
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
