package com.dorveria.handshake.feature.login.view.dialogfragment

import com.dorveria.handshake.fingerTap
import java.time.Duration
import android.view.View
import android.os.Looper
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.finishFirstStart
import com.dorveria.handshake.events.EmptyPayload
import com.dorveria.handshake.events.TextEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job "account binding": unbinding the mobile asks for confirmation first (warning that the user
 * will be logged out), and only the confirmation asks for the unbind; "change mobile" asks for a
 * change instead.
 */
@RunWith(RobolectricTestRunner::class)
class UnbindWeixinOrMobileDialogFragmentTest {

    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun unbindGoesThroughTheConfirmDialog() {
        finishFirstStart()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val manager = controller.get().supportFragmentManager
        val events = mutableListOf<Any?>()
        val subscriptions = listOf(RxBus.toObservable(TextEvent::class.java).subscribe { events += it.text },
            RxBus.toObservable(EmptyPayload::class.java).subscribe { events += "change" })

        val sheet = UnbindWeixinOrMobileDialogFragment.newInstance("手机号", true)
        sheet.show()
        idle()
        tap(sheet.requireView().findViewById<TextView>(R.id.tv_unbind))
        idle()
        assertFalse(sheet.isAdded)
        val confirm = manager.fragments.filterIsInstance<UnbindConfirmDialogFragment>().single()
        assertEquals("解绑后您将会退出登录\n并且无法再登录此账号", confirm.requireView().findViewById<TextView>(R.id.tv_message).text.toString())
        assertTrue(events.isEmpty())
        tap(confirm.requireView().findViewById<TextView>(R.id.btn_confirm))
        idle()
        assertEquals(listOf<Any?>("手机号"), events)

        val again = UnbindWeixinOrMobileDialogFragment.newInstance("手机号", true)
        again.show()
        idle()
        tap(again.requireView().findViewById<TextView>(R.id.tv_change_mobile))
        idle()
        assertEquals(listOf<Any?>("手机号", "change"), events)
        assertFalse(again.isAdded)

        subscriptions.forEach { it.unsubscribe() }
        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.pause().stop().destroy()
    }
}
