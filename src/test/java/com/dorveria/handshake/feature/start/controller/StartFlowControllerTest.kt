/*
 * Starts MainActivity under Robolectric against an in-process FakeServer and checks which
 * fragments the first-run flow and the tab shell put in the activity's main and secondary slots.
 * The @Before method points the main Retrofit client and the boards client at the server before
 * any activity exists. start builds the activity and idles it, and idle is called again after each
 * tap so that queued looper work and fragment transactions have run before the assertions. Stored
 * privacy consent in PrefsStore is what separates a first start from a later one.
 */
package com.dorveria.handshake.feature.start.controller

import androidx.viewpager.widget.ViewPager
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGuideBrowserFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.login.view.fragment.PrivacyPolicyFragment
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.main.view.fragment.SquareFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.HomeMaskedBallListFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.NoticeListFragment
import com.dorveria.handshake.feature.me.view.fragment.MeTabFragment
import com.dorveria.handshake.guide.GuideFragment
import com.dorveria.handshake.network4.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/**
 * The first-run flow and the bottom-tab shell, through MainActivity. The intro guide
 * asks for its A/B group and the start-up pop-ups for the open-screen ad; both are answered in process.
 */
@RunWith(RobolectricTestRunner::class)
class StartFlowControllerTest {
    /**
     * Only the A/B group lookup gets an answer here, and it is always group A; that is what sends
     * the guide down the group-A path checked below.
     */
    private val server = FakeServer(mapOf("GET /abtest/group" to """{"group":"A"}"""))

    @Before
    fun answerInProcess() {
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        BoardsClient.getInstance().setRetrofit(server.retrofit)
    }

    /**
     * setup runs the activity up to resumed; idle then runs what its start-up queued.
     */
    private fun start(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle(it.get()) }

    private fun idle(activity: MainActivity) {
        // The looper is drained first and pending transactions are executed after it, since posted
        // work can commit fragments.
        ShadowLooper.idleMainLooper()
        activity.supportFragmentManager.executePendingTransactions()
    }

    @Test
    fun aFirstStartGoesFromThePrivacyPolicyThroughTheGuideToHomeWithItsStartUpPopups() {
        val controller = start()
        val activity = controller.get()
        // With no consent stored, the main slot holds the privacy policy.
        val policy = activity.mainFragment as PrivacyPolicyFragment
        assertFalse(PrefsStore.getBoolean("is_privacy_policy_confirmed"))

        Thread.sleep(600) // a tap within 500 ms of another test's tap is dropped
        fingerTap(activity.window.decorView, policy.requireView().findViewById(R.id.btn_agree))
        idle(activity)

        assertTrue(PrefsStore.getBoolean("is_privacy_policy_confirmed"))
        assertTrue(activity.mainFragment is GuideFragment)
        // The guide must have asked for its group under the name syGuide.
        assertTrue(server.requests.any { it.startsWith("GET /abtest/group?name=syGuide") })

        // Group A: tapping the guide's last page empties the main container and opens the guide banner.
        val pager = activity.mainFragment!!.requireView().findViewById<ViewPager>(R.id.pager).apply { setCurrentItem(1, false) } // swiped to
        idle(activity)
        // single fails if no page child has a click listener, or if more than one does.
        fingerTap(activity.window.decorView, (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.hasOnClickListeners() })
        idle(activity)
        // In group A the main slot is left empty.
        assertNull(activity.mainFragment)
        assertTrue(activity.secondaryFragment is MaskedBallGuideBrowserFragment)

        // The 600 ms here matches the delay this file uses before taps, given the 500 ms gate
        // noted above.
        settle(Duration.ofMillis(600)) { true }
        // Backing out of the guide banner should leave the home tab in the secondary slot and lead
        // to the newbie ad request.
        activity.onBackPressed()
        settle { server.requests.any { it.startsWith("GET /boards/app_newbie_ad") } }
        assertTrue(activity.secondaryFragment is HomeTabFragment)
        assertTrue(server.requests.any { it.startsWith("GET /boards/app_newbie_ad") })
        controller.pause().stop().destroy()
    }

    @Test
    fun aLaterStartWithConsentStoredShowsNoPrivacyPolicy() {
        // Consent stored before start is what skips the policy screen.
        PrefsStore.putBoolean("is_privacy_policy_confirmed", true)
        val controller = start()
        val activity = controller.get()

        assertTrue(activity.secondaryFragment is HomeTabFragment)
        // On a later start the guide still takes the main slot, above the home tab.
        assertTrue(activity.mainFragment is GuideFragment)
        controller.pause().stop().destroy()
    }

    @Test
    fun tabShellMapsItsTabsToFeedSquareMessagesAndMe() {
        val controller = start()
        val home = controller.get().secondaryFragment as HomeTabFragment
        val pager = home.requireView().findViewById<ViewPager>(R.id.view_pager)

        // Four pages, whose fragment classes must come in the order feed, square, messages, me;
        // the pager starts on the first.
        assertEquals(4, pager.adapter!!.count)
        val pages = home.childFragmentManager.fragments.map { it.javaClass }
        assertEquals(listOf(HomeMaskedBallListFragment::class.java, SquareFragment::class.java,
            NoticeListFragment::class.java, MeTabFragment::class.java), pages)
        assertEquals(0, pager.currentItem)
        controller.pause().stop().destroy()
    }
}
