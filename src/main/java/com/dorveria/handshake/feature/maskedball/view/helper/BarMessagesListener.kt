package com.dorveria.handshake.feature.maskedball.view.helper

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.common.model.bus.RxBus

/**
 * Counts the bar chat messages that arrive while the home feed lives and posts the count as an
 * [IntHolder]; the feed adds it to its bar entry and clears it itself.
 */
class BarMessagesListener : LifecycleObserver {

    private val mainHandler = Handler(Looper.getMainLooper())

    private val messageListener = object : LoggingMessageListener("BarMessagesListener") {
        override fun onMessageReceived(messages: MutableList<EMMessage>?) {
            super.onMessageReceived(messages)
            val count = messages?.count { it.isBarMessage() } ?: 0
            if (count > 0) {
                // IM callbacks come on a worker thread; the page data is only touched on the main
                // thread.
                mainHandler.post { RxBus.post(IntHolder(count)) }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        mainHandler.removeCallbacksAndMessages(null)
    }
}
