package com.dorveria.handshake.feature.share.view

import android.os.Looper
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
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

/** Job 59 (share): the share sheet answers with the tapped channel, or empty when cancelled. */
@RunWith(RobolectricTestRunner::class)
class ShareDialogTest {
    private val channels = listOf(ShareChannel("wechat", "微信", 0), ShareChannel("moments", "朋友圈", 0))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun tappedChannelIsTheResultAndCancelGivesNone() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val results = mutableListOf<String>()

        val sheet = ShareDialog.create(channels)
        sheet.getResultSubject().subscribe({ results += it }, { throw it }, { results += "none" })
        idle()
        assertTrue(sheet.isAdded)
        // A tap meant for another sheet is ignored; a tap on this sheet's row answers and closes it.
        fun row(owner: Int, id: String) = ShareItemViewHolder(TextView(controller.get()), owner)
            .apply { bind(channels.first { it.id == id }) }
        Thread.sleep(600) // taps closer than 500 ms to the last one are dropped
        row(sheet.hashKey + 1, "wechat").itemView.performClick()
        idle()
        assertTrue(sheet.isAdded)
        Thread.sleep(600)
        row(sheet.hashKey, "moments").itemView.performClick()
        idle()
        assertFalse(sheet.isAdded)

        val cancelled = ShareDialog.create(channels)
        cancelled.getResultSubject().subscribe({ results += it }, { throw it }, { results += "none" })
        idle()
        Thread.sleep(600)
        cancelled.requireView().findViewById<TextView>(R.id.tv_cancel).performClick()
        idle()
        assertEquals(listOf("moments", "none"), results)
        controller.destroy()
    }
}
