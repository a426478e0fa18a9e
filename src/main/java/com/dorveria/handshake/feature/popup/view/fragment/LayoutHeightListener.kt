/*
 * Watches each layout pass of the message list and asks the fragment to re-pin the list to the
 * bottom when its height changes.
 */
package com.dorveria.handshake.feature.popup.view.fragment

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView

internal class LayoutHeightListener(
        private val recyclerView: RecyclerView,
        private val fragment: PopupChatFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // A listHeight of 0 means no height is recorded yet, so the first layout only stores the
        // height; going from 1200 to 800 scrolls.
        if (fragment.listHeight != 0 && recyclerView.measuredHeight != fragment.listHeight) {
            fragment.scrollToBottomIfScrollable()
        }
        if (recyclerView.measuredHeight != fragment.listHeight) {
            fragment.listHeight = recyclerView.measuredHeight
        }
    }
}
