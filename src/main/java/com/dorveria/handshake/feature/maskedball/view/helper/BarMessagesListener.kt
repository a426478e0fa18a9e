package com.dorveria.handshake.feature.maskedball.view.helper

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.feature.maskedball.model.MaskedBallView
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallRoomData
import java.lang.ref.WeakReference

/**
 * Counts the bar chat messages that arrive while the home feed lives and shows the count on the
 * feed's bar entry; the feed clears the count itself.
 */
class BarMessagesListener : LifecycleObserver {

    private var viewRef: WeakReference<MaskedBallView>? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    private val messageListener = object : LoggingMessageListener("BarMessagesListener") {
        override fun onMessageReceived(messages: MutableList<EMMessage>?) {
            super.onMessageReceived(messages)
            val count = messages?.count { it.isBarMessage() } ?: 0
            if (count > 0) {
                // IM callbacks come on a worker thread; the page data is only touched on the main
                // thread.
                mainHandler.post { addUnread(count) }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        viewRef = WeakReference(owner as? MaskedBallView)
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        mainHandler.removeCallbacksAndMessages(null)
        viewRef?.clear()
        viewRef = null
    }

    private fun addUnread(count: Int) {
        val view = viewRef?.get() ?: return
        val entryInfo = (view.getPageState() as? MaskedBallRoomData)?.homepageBarEntryInfo ?: return
        entryInfo.unreadCount = (entryInfo.unreadCount ?: 0) + count
        view.refresh()
    }
}
