/*
 * Scrolls the popup chat list to the bottom whenever the RecyclerView's measured height changes
 * after a height has been recorded, and keeps the recorded height on the fragment current.
 */
package com.dorveria.handshake.feature.popup.view.fragment

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView

internal class RecyclerLayoutListener(
    private val recyclerView: RecyclerView,
    private val fragment: PopupChatFragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // A stored height of zero skips the scroll, so a change from zero only records the new
        // height.
        if (fragment.listHeight != 0 &&
            recyclerView.measuredHeight != fragment.listHeight
        ) fragment.scrollToBottomIfScrollable()
        if (recyclerView.measuredHeight != fragment.listHeight)
            fragment.listHeight = recyclerView.measuredHeight
    }
}
