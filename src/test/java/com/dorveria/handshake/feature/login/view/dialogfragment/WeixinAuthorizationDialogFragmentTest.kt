package com.dorveria.handshake.feature.login.view.dialogfragment

import com.dorveria.handshake.fingerTap
import java.time.Duration
import android.view.View
import android.os.Looper
import android.widget.TextView
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.finishFirstStart
import com.dorveria.handshake.module.account.binding.event.WeChatAuthResultEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job "login with WeChat": outside the login flow the authorization dialog only reports the
 * user's answer: confirm reports true, close reports false; both close the dialog.
 */
@RunWith(RobolectricTestRunner::class)
class WeixinAuthorizationDialogFragmentTest {

    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun confirmAndCloseReportTheAnswer() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        finishFirstStart()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val answers = mutableListOf<Boolean>()
        val subscription = RxBus.toObservable(WeChatAuthResultEvent::class.java).subscribe { answers += it.authorized }

        fun open(): WeixinAuthorizationDialogFragment {
            val dialog = WeixinAuthorizationDialogFragment.newInstance("settings", null, "register", null)
            dialog.show()
            idle()
            Thread.sleep(600) // taps closer than 500 ms to the last one are dropped
            return dialog
        }
        val confirmed = open()
        assertEquals("注册成功", confirmed.requireView().findViewById<TextView>(R.id.tv_name).text.toString())
        tap(confirmed.requireView().findViewById<ImageView>(R.id.iv_confirm))
        idle()
        assertFalse(confirmed.isAdded)

        val closed = open()
        tap(closed.requireView().findViewById<ImageView>(R.id.iv_close))
        idle()
        assertFalse(closed.isAdded)
        assertEquals(listOf(true, false), answers)

        subscription.unsubscribe()
        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.pause().stop().destroy()
    }

    @Test
    fun aFailedWeixinAuthorizationHidesTheLoadingDialog() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        finishFirstStart()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val dialog = WeixinAuthorizationDialogFragment.newInstance("settings", null, "login", null)
            dialog.show()
            idle()
            Thread.sleep(600) // taps closer than 500 ms to the last one are dropped
            tap(dialog.requireView().findViewById<ImageView>(R.id.iv_confirm))
            idle()
            // WeChat answers with anything but success, e.g. "not installed".
            val reply = com.dorveria.handshake.common.model.holder.TaggedValue(dialog.hashKey)
            reply.setValue(24929)
            reply.setText("要先安装微信哦~")
            RxBus.post(reply)
            idle()
            val fragments = controller.get().supportFragmentManager.fragments
            assertFalse(fragments.any { it is com.dorveria.handshake.feature.login.view.dialog.ZHProgressDialog })
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.pause().stop().destroy()
        }
    }
}
