/*
 * Signs in a returning user, points the network4 Retrofit client at a FakeServer and starts
 * MainActivity, then reaches settings through the Me tab's icon. Switches are flipped by real
 * taps. The test checks that each account switch sends one PUT /accounts carrying only the changed
 * field, and that the calendar switch only writes a preference. It then leaves and reopens
 * settings to compare the kept states. Turning night mode on recreates the activity, so the test
 * waits for the new instance and finds settings resumed on top again.
 */
package com.dorveria.handshake.feature.login.view.viewholder

import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.login.view.fragment.SettingsFragment
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.openMeTab
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Settings: each switch whose meaning the app gives does what its row names when flipped
 * by finger (the account's push and sign-up-list fields go to the server, the calendar choice and
 * night mode stay on the device), and the page shows the same states when it is opened again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class SettingsSwitchesTest {

    /**
     * Poll step for every settle wait below.
     */
    private val frame = Duration.ofMillis(20)

    @Test
    fun flippedSwitchesDoWhatTheirRowsNameAndKeepTheirState() {
        signInReturningUser()
        val answers = mutableMapOf<String, String>()
        // The map stays mutable: each PUT /accounts reply is set just before the tap that should
        // send that request.
        val server = FakeServer(answers)
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The last added fragment is taken as the screen on top.
        fun top(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.isAdded }
        try {
            val me = openMeTab(activity, R.id.image_view_message)
            /** Me → settings, by the Me tab's settings icon. */
            fun openSettings(): RecyclerView {
                gatedTap(me.findViewById(R.id.image_view_message))
                // Waiting for resumed, not just on top, makes sure the page's recycler exists
                // before it is looked up.
                settle(frame) { top() is SettingsFragment && top()!!.isResumed }
                return top()!!.requireView().findViewById(R.id.settings_recycler_view)
            }
            // Rows are checked in adapter order. Each row is scrolled in first, because a
            // RecyclerView only binds rows near the screen. Rows without a title give null and are
            // skipped, and firstNotNullOf throws if no title matches.
            fun RecyclerView.switchOf(title: String): CompoundButton = (0 until adapter!!.itemCount).firstNotNullOf { i ->
                scrollToPosition(i)
                settle(frame) { findViewHolderForAdapterPosition(i) != null }
                findViewHolderForAdapterPosition(i)!!.itemView.takeIf { it.findViewById<TextView?>(R.id.settings_title)?.text == title }
            }.findViewById(R.id.settings_switch)
            // For example, account("\"is_show_apply\":false") gives
            // {"uid":"u1","is_show_apply":false}.
            fun account(vararg fields: String) = """{"uid":"u1",${fields.joinToString(",")}}"""

            var settings = openSettings()
            answers["PUT /accounts"] = account("\"is_push_chat_msg\":true")
            gatedTap(settings.switchOf("接收私聊消息提醒"))
            settle(frame) { UserSession.getAccount()?.isPushChatMsg == true }
            // The reply repeats is_push_chat_msg:true, so the account returned after the second
            // flip still carries the first one.
            answers["PUT /accounts"] = account("\"is_push_chat_msg\":true", "\"is_show_apply\":false")
            gatedTap(settings.switchOf("不在聚会的「谁报名了」列表中显示自己"))
            settle(frame) { UserSession.getAccount()?.isShowApply == false }
            // No reply is set for this switch; its state is checked in PrefsStore, not in the
            // requests.
            gatedTap(settings.switchOf("不加日历提醒"))
            // Exactly two account requests, in tap order, each with one field.
            assertEquals(listOf("PUT /accounts {\"is_push_chat_msg\":true}", "PUT /accounts {\"is_show_apply\":false}"),
                server.requests.filter { it.startsWith("PUT /accounts") })
            assertTrue(PrefsStore.getBoolean("do_not_remind_with_calendar"))

            // Same 600 ms pause the other tests use around the 500 ms tap gate.
            Thread.sleep(600)
            activity.onBackPressed()
            settle(frame) { top() !is SettingsFragment }
            settings = openSettings()
            // Expected: chat push on (flipped), square push off (never touched), show-myself row
            // on because isShowApply is now false, calendar on.
            assertEquals(listOf(true, false, true, true), listOf("接收私聊消息提醒", "接收广场消息提醒",
                "不在聚会的「谁报名了」列表中显示自己", "不加日历提醒").map { settings.switchOf(it).isChecked })

            gatedTap(settings.switchOf("夜间模式"))
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
            assertTrue(PrefsStore.getBoolean("night_mode_manual", false))
            // The screen is made again in night mode, with the settings page on top and its switch on.
            settle(frame) { controller.get() !== activity }
            // The cast throws if anything but the settings page is on top after recreation.
            val again = controller.get().supportFragmentManager.fragments.last { it.isAdded } as SettingsFragment
            settle(frame) { again.isResumed }
            assertTrue(again.requireView().findViewById<RecyclerView>(R.id.settings_recycler_view).switchOf("夜间模式").isChecked)
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) // process-wide
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
