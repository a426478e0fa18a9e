/*
 * Binds HomePartyEntranceItemViewHolder to a hand-built item view, first with a "listen" item and
 * then with a "party" item. A bus subscriber records each TextViewHolder posted. Only the listen
 * bind should post one, and it should carry this view's action_text TextView.
 */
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job: binding the listen entrance hands its action text to the home list, which anchors the
 * listen-entrance guide bubble there (HomeMaskedBallListFragment observes TextViewHolder). A finger
 * on a party entrance is in HomeMaskedBallListFragmentTest.
 */
@RunWith(RobolectricTestRunner::class)
class HomePartyEntranceItemViewHolderTest {

    @Test
    fun bindingTheListenEntranceHandsItsActionTextToTheHomeList() {
        val context = RuntimeEnvironment.getApplication()
        ContextHolder.init(context)
        val actionText = TextView(context).apply { id = R.id.action_text }
        // The item view holds only the two ids the holder looks up: action_text and banner.
        val itemView = FrameLayout(context).apply {
            addView(actionText)
            addView(ImageView(context).apply { id = R.id.banner })
        }
        val anchors = mutableListOf<TextView?>()
        // Each TextViewHolder on the bus adds its text view to the list. The list's size counts
        // the posts, and its entries show which view was sent.
        val sub = RxBus.observe(TextViewHolder::class.java).subscribe { anchors.add(it.textView) }
        try {
            HomePartyEntranceItemViewHolder(itemView).bind(HomePartyItem("listen", "t", "a", "d", 0, 0, 0, false, false))
            // Binding a "party" item to the same view must not post. The single recorded anchor
            // therefore comes from the listen bind.
            HomePartyEntranceItemViewHolder(itemView).bind(HomePartyItem("party", "t", "a", "d", 0, 0, 0, false, false))
            // Idling the main looper delivers any post the bind queued before the assertions run.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, anchors.size)
            // assertSame requires the very same TextView instance, not an equal one.
            assertSame(actionText, anchors[0])
        } finally {
            sub.unsubscribe()
        }
    }
}
