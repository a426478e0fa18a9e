/*
 * Opens two ShareDialog sheets over one another in a host activity, each subscribed to its result
 * subject. It checks that a finger on the top sheet's channel ends only that sheet with the
 * channel id, and that cancelling the lower sheet completes it with no id. Results from both
 * sheets collect in order in one list.
 */
package com.dorveria.handshake.feature.share.view

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.share.ShareChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Share: the share sheet answers with the tapped channel, or empty when cancelled. */
@RunWith(RobolectricTestRunner::class)
class ShareDialogTest {
    private val channels = listOf(ShareChannel("wechat", "微信", 0), ShareChannel("moments", "朋友圈", 0))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun tappedChannelIsTheResultAndCancelGivesNone() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val results = mutableListOf<String>()
        // create shows the sheet; idle runs the pending work so its view exists. An error is
        // rethrown to fail the test, and completing without an id records none.
        fun open() = ShareDialog.create(channels).also {
            it.getResultSubject().subscribe({ id -> results += id }, { e -> throw e }, { results += "none" })
            idle()
        }

        // Two sheets, one over the other: a finger on the top sheet's row answers and closes only that sheet.
        val below = open()
        val top = open()
        val grid = top.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // single fails unless exactly one row carries that text.
        val moments = (0 until grid.childCount).map { grid.getChildAt(it) as TextView }.single { it.text == "朋友圈" }
        Thread.sleep(600) // taps closer than 500 ms to the last one are dropped
        fingerTap(moments.rootView, moments)
        idle()
        assertFalse(top.isAdded)
        assertTrue(below.isAdded)

        Thread.sleep(600)
        val cancel = below.requireView().findViewById<TextView>(R.id.tv_cancel)
        fingerTap(cancel.rootView, cancel)
        idle()
        assertFalse(below.isAdded)
        // moments comes from the top sheet's tap and none from the lower sheet's cancel, in that
        // order.
        assertEquals(listOf("moments", "none"), results)
        controller.destroy()
    }
}
