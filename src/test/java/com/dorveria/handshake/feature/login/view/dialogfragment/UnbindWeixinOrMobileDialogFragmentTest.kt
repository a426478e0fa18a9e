package com.dorveria.handshake.feature.login.view.dialogfragment

import android.os.Looper
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.events.EmptyPayload
import com.dorveria.handshake.events.TextEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job "account binding": unbinding the mobile asks for confirmation first (warning that the user
 * will be logged out), and only the confirmation asks for the unbind; "change mobile" asks for a
 * change instead.
 */
@RunWith(RobolectricTestRunner::class)
class UnbindWeixinOrMobileDialogFragmentTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun unbindGoesThroughTheConfirmDialog() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val manager = controller.get().supportFragmentManager
        val events = mutableListOf<Any?>()
        val subscriptions = listOf(RxBus.toObservable(TextEvent::class.java).subscribe { events += it.text },
            RxBus.toObservable(EmptyPayload::class.java).subscribe { events += "change" })

        val sheet = UnbindWeixinOrMobileDialogFragment.newInstance("手机号", true)
        sheet.show()
        idle()
        Thread.sleep(600) // taps closer than 500 ms to the last one are dropped
        sheet.requireView().findViewById<TextView>(R.id.tv_unbind).performClick()
        idle()
        assertFalse(sheet.isAdded)
        val confirm = manager.fragments.filterIsInstance<UnbindConfirmDialogFragment>().single()
        assertEquals("解绑后您将会退出登录\n并且无法再登录此账号", confirm.requireView().findViewById<TextView>(R.id.tv_message).text.toString())
        assertTrue(events.isEmpty())
        Thread.sleep(600)
        confirm.requireView().findViewById<TextView>(R.id.btn_confirm).performClick()
        idle()
        assertEquals(listOf<Any?>("手机号"), events)

        val again = UnbindWeixinOrMobileDialogFragment.newInstance("手机号", true)
        again.show()
        idle()
        Thread.sleep(600)
        again.requireView().findViewById<TextView>(R.id.tv_change_mobile).performClick()
        idle()
        assertEquals(listOf<Any?>("手机号", "change"), events)
        assertFalse(again.isAdded)

        subscriptions.forEach { it.unsubscribe() }
        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.destroy()
    }
}
