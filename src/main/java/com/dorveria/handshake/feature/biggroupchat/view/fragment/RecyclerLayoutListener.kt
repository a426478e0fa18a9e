package com.dorveria.handshake.feature.biggroupchat.view.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls the chat to the bottom when the list's layout shrinks by at least 250px
 */
internal class RecyclerLayoutListener(
    private val recyclerView: RecyclerView,
    private val fragment: BigGroupChatDetailFragment
): View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View?,
        l: Int, t: Int, r: Int, b: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Example: bottom moving from 1800 to 1100 is a 700px shrink and scrolls; a list with zero
        // height never scrolls.
        if (oldBottom - b >= 250 && recyclerView.height > 0) {
                fragment.scrollToBottomDelayed()
        }
    }
}
