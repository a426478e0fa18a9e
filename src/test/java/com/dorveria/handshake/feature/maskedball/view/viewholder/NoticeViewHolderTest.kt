package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.app.Activity
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.event.CaptainMessageEntryClickEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job: tapping the captain notice row tells the message list the captain messages were read
 * (the event NoticeListFragment clears the captain badge on) before the captain chat opens.
 */
@RunWith(RobolectricTestRunner::class)
class NoticeViewHolderTest {

    @Test
    fun tapTellsTheMessageListTheCaptainMessagesWereRead() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val itemView = LayoutInflater.from(screen.get()).inflate(R.layout.view_item_chat_summary, FrameLayout(screen.get()), false)
        screen.get().setContentView(itemView) // no list shows this row: it stands on a screen of its own
        NoticeViewHolder(itemView).updateView(null)
        var reads = 0
        val sub = RxBus.observe(CaptainMessageEntryClickEvent::class.java).subscribe { reads++ }
        try {
            shadowOf(Looper.getMainLooper()).idle() // laid out
            Thread.sleep(600) // clicks within 500 ms of another test's click are dropped
            fingerTap(screen.get().window.decorView, itemView)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, reads)
        } finally {
            sub.unsubscribe()
            screen.destroy()
            Thread.sleep(600)
        }
    }
}
