/*
 * Robolectric tests of MainActivity on a 360×740 dp xxhdpi screen with native graphics, so views
 * get real sizes and taps land by position. Each test builds the activity with setup(), drains the
 * main looper and then inspects mainFragment, secondaryFragment or the fragment manager's list.
 * The first three tests pause, stop and destroy the activity in a finally block.
 */
package com.dorveria.handshake.activity

import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.login.view.dialogfragment.PromptDialogFragment
import com.dorveria.handshake.feature.login.view.fragment.PrivacyPolicyFragment
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.update.view.dialogfragment.UpdateAppDialogFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.shownTexts
import com.dorveria.handshake.signInReturningUser
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Start: the launcher activity hosts the bottom-tab shell and, on a first start,
 * the start flow puts the privacy policy in front of it, where a finger on "Agree" reaches it.
 * A returning user sees the shell itself: the pages above a bottom bar with all four tabs; a
 * launch intent's extras are handed on. "Disagree" shows a prompt that says why, once, and closes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class MainActivityTest {

    @Test
    fun firstStartShowsTheTabShellAndThePrivacyPolicy() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val activity = controller.get()
            // Idling runs the work the start flow posted. Executing pending transactions then
            // commits the fragments it added, so mainFragment and secondaryFragment are set before
            // they are read.
            ShadowLooper.idleMainLooper()
            activity.supportFragmentManager.executePendingTransactions()

            assertTrue(activity.secondaryFragment is HomeTabFragment)
            val policy = activity.mainFragment as PrivacyPolicyFragment
            assertEquals(PixelFormat.OPAQUE, policy.requireView().background.opacity)
            Thread.sleep(600) // a tap within 500 ms of another test's tap is dropped
            // Agree is reached through the window, and the prefs flag checked next shows that its
            // click ran.
            fingerTap(activity.window.decorView, policy.requireView().findViewById(R.id.btn_agree))
            ShadowLooper.idleMainLooper()
            assertTrue(PrefsStore.getBoolean("is_privacy_policy_confirmed"))
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun disagreeingShowsAPromptThatSaysWhyOnceAndItsConfirmClosesIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val activity = controller.get()
            ShadowLooper.idleMainLooper()
            activity.supportFragmentManager.executePendingTransactions()
            val policy = activity.mainFragment as PrivacyPolicyFragment
            Thread.sleep(600) // a tap within 500 ms of another test's tap is dropped
            fingerTap(activity.window.decorView, policy.requireView().findViewById(R.id.btn_disagree))
            ShadowLooper.idleMainLooper()
            // single() fails if the prompt was added twice or not at all, which is the "once" in
            // the test name.
            val prompt = activity.supportFragmentManager.fragments.filterIsInstance<PromptDialogFragment>().single()
            // In layout order: the message first, then the confirm and cancel labels.
            assertEquals(listOf("需要同意隐私政策后才能使用递爪", "确定", "取消"), shownTexts(prompt.requireView()))
            Thread.sleep(600)
            // The prompt is a dialog with its own window, so the tap goes to its root view rather
            // than to the activity's decor view.
            fingerTap(prompt.requireView().rootView, prompt.requireView().findViewById(R.id.tv_confirm))
            ShadowLooper.idleMainLooper()
            assertFalse(prompt.isAdded)
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun returningUserSeesThePagesAboveABottomBarWithAllFourTabs() {
        // Stores a returning user's prefs and session before the activity is built.
        signInReturningUser()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val activity = controller.get()
            ShadowLooper.idleMainLooper()
            val screen = activity.window.decorView.height
            val home = (activity.secondaryFragment as HomeTabFragment).requireView()
            val bar = home.findViewById<TabLayout>(R.id.tab_layout)
            // The bar must have a height but take under a quarter of the window, and the pager
            // more than half of it.
            assertTrue(bar.height in 1 until screen / 4)
            assertTrue(home.findViewById<View>(R.id.view_pager).height > screen / 2)
            // A label counts as shown only when its full height is visible on screen, so a clipped
            // or off-screen tab drops out and all four must fit.
            val shown = (0 until bar.tabCount).map { bar.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_label) }
                .filter { label -> Rect().let { label.getGlobalVisibleRect(it) && it.height() == label.height } }
            assertEquals(listOf("首页", "广场", "聊天", "我的"), shown.map { it.text.toString() })
        } finally {
            controller.pause().stop().destroy()
            // Logging out undoes signInReturningUser, so the next test starts signed out.
            UserSession.logout()
        }
    }

    @Test
    fun aLaunchIntentWithUpdateInfoOpensTheUpdateDialog() {
        // Forced, so closing it leaves no sticky "dismissed" marker behind for later tests.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("update-info", """{"version":999,"version_name":"9.9.9","force_update":true}""")
        // Building with this intent makes it the activity's launch intent, so its update-info
        // extra is what the activity hands on.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        ShadowLooper.idleMainLooper()

        assertTrue(controller.get().supportFragmentManager.fragments.any { it is UpdateAppDialogFragment })
        controller.pause().stop().destroy()
    }
}
