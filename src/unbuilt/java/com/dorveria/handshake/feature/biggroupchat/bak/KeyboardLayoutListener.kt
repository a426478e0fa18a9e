/*
 * Scrolls the chat to its last message when the observed view's bottom edge moves up by 250 pixels
 * or more and the list already has a nonzero height.
 */
package com.dorveria.handshake.feature.biggroupchat.bak

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class KeyboardLayoutListener(
        private val recyclerView: RecyclerView,
        private val fragment: OldBigGroupChatDetailFragment
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (oldBottom - bottom >= 250 && recyclerView.height > 0) {
            fragment.scrollToBottom()
        }
    }
}
