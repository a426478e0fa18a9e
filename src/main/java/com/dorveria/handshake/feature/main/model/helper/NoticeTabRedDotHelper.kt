/*
 * Drives the messages tab's dot from the chat client. On create it registers a message listener
 * that shows the dot, and on destroy it removes the listener and drops the fragment. initTabLayout
 * sets the dot from the stored unread counts, while clearUnread only hides it and marks nothing
 * read in the client.
 */
package com.dorveria.handshake.feature.main.model.helper

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import java.lang.ref.WeakReference

/**
 * Red dot of the messages tab: shown while the chat client reports unread messages, hidden when
 * the tab is opened.
 */
class NoticeTabRedDotHelper : LifecycleObserver {

    private var fragmentRef: WeakReference<HomeTabFragment>? = null

    private val messageListener = object : LoggingMessageListener("NoticeTabRedDotHelper") {
        override fun onMessageReceived(messages: MutableList<EMMessage>?) {
            super.onMessageReceived(messages)
            // The change is posted to the activity's UI thread, where views are touched; with no
            // fragment or activity left, nothing is shown.
            fragmentRef?.get()?.activity?.runOnUiThread { setRedDotVisible(true) }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        fragmentRef = WeakReference(owner as? HomeTabFragment)
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        fragmentRef = null
    }

    fun initTabLayout() {
        // Example: conversations with 0 and 3 unread show the dot; if every count is 0, it is
        // hidden.
        setRedDotVisible(EMClient.getInstance().chatManager().allConversations.values.any { it.unreadMsgCount > 0 })
    }

    fun clearUnread() {
        setRedDotVisible(false)
    }

    private fun setRedDotVisible(visible: Boolean) {
        fragmentRef?.get()?.findTabView(R.id.tab_notice)?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
