package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.HomePartyItem
import com.dorveria.handshake.feature.maskedball.model.event.TextViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.ValueHolderEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job: binding the listen entrance hands its action text to the home list, which anchors the
 * listen-entrance guide bubble there (HomeMaskedBallListFragment observes TextViewHolder); and
 * tapping a party entrance of the home page hands its kind to the home list, which opens the
 * entry of that kind (HomeMaskedBallListFragment observes ValueHolderEvent: navigateFromHomeEntry).
 */
@RunWith(RobolectricTestRunner::class)
class HomePartyEntranceItemViewHolderTest {

    @Test
    fun tapHandsTheEntranceKindToTheHomeList() {
        val context = RuntimeEnvironment.getApplication()
        ContextHolder.init(context)
        val itemView = FrameLayout(context).apply { addView(ImageView(context).apply { id = R.id.banner }) }
        HomePartyEntranceItemViewHolder(itemView).bind(HomePartyItem("listen", "t", "a", "d", 0, 0, 0, false, false))
        val kinds = mutableListOf<String?>()
        val sub = RxBus.observe(ValueHolderEvent::class.java).subscribe { kinds.add(it.value) }
        try {
            Thread.sleep(600) // clicks within 500 ms of another test's click are dropped
            itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("listen"), kinds)
        } finally {
            sub.unsubscribe()
            Thread.sleep(600)
        }
    }

    @Test
    fun bindingTheListenEntranceHandsItsActionTextToTheHomeList() {
        val context = RuntimeEnvironment.getApplication()
        ContextHolder.init(context)
        val actionText = TextView(context).apply { id = R.id.action_text }
        val itemView = FrameLayout(context).apply {
            addView(actionText)
            addView(ImageView(context).apply { id = R.id.banner })
        }
        val anchors = mutableListOf<TextView?>()
        val sub = RxBus.observe(TextViewHolder::class.java).subscribe { anchors.add(it.textView) }
        try {
            HomePartyEntranceItemViewHolder(itemView).bind(HomePartyItem("listen", "t", "a", "d", 0, 0, 0, false, false))
            HomePartyEntranceItemViewHolder(itemView).bind(HomePartyItem("party", "t", "a", "d", 0, 0, 0, false, false))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, anchors.size)
            assertSame(actionText, anchors[0])
        } finally {
            sub.unsubscribe()
        }
    }
}
