package com.dorveria.handshake.feature.main.view.dialogfragment

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.feature.homepage.controller.HomepageWorkFlowHelper
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Job "prop cards": a returning user with an unreceived time card sees it in a dialog over home;
 * a finger outside the card closes the dialog without claiming the card.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class PropCardDialogTest {

    @Test
    fun aTapOutsideTheCardClosesItsDialogUnclaimed() {
        signInReturningUser()
        val server = FakeServer(mapOf("GET /unreceived_cards" to """{"time_card":{"name":"加时卡","num":1}}""",
            "GET /applications" to "[]", "GET /applications/self/ended" to "[]"))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.boards.BoardsClient.getInstance().setRetrofit(server.retrofit) // no open ad: the flow goes on without a network wait
        // The home flow is a process-wide singleton: a run that an earlier test left waiting on its
        // network would make this start a no-op, as on a device only a new process does not.
        HomepageWorkFlowHelper::class.java.getDeclaredField("currentFlow").apply { isAccessible = true }.get(HomepageWorkFlowHelper)
            .let { flow -> flow.javaClass.getDeclaredField("started").apply { isAccessible = true }.setBoolean(flow, false) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = { controller.get().supportFragmentManager.fragments.filterIsInstance<PropCardDialog>().firstOrNull() }
        try {
            settle(Duration.ofMillis(20)) { dialog()?.dialog?.isShowing == true }
            val window = dialog()!!.requireDialog().window!!.decorView
            assertEquals("恭喜你获得了 1 张加时卡", window.findViewById<TextView>(R.id.tv_prop_card_message).text.toString())
            // a finger halfway between the window's top and the card
            val card = window.findViewById<View>(R.id.ll_prop_card_card_layout)
            val at = IntArray(2).also { card.getLocationInWindow(it) }
            Thread.sleep(600)
            val t = SystemClock.uptimeMillis()
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, window.width / 2f, at[1] / 2f, 0))
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, window.width / 2f, at[1] / 2f, 0))
            settle(Duration.ofMillis(20)) { dialog() == null }
            assertEquals(null, dialog())
            assertFalse(server.requests.any { it.startsWith("PUT /unreceived_cards") })
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
