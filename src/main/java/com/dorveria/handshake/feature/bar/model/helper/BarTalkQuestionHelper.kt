package com.dorveria.handshake.feature.bar.model.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import java.lang.ref.WeakReference

/**
 * Sends bar talk questions (the "对三观" choice questions) into the chat with one user, for as long
 * as the chat screen lives.
 */
class BarTalkQuestionHelper(private val userId: String?, private val chatId: String?) : LifecycleObserver {

    private var fragmentRef: WeakReference<FDFragment>? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        fragmentRef = (owner as? FDFragment)?.let { WeakReference(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        fragmentRef?.clear()
        fragmentRef = null
    }

    /** Sends the question to this chat; does nothing without a chat id or once the screen is gone. */
    fun sendQuestion(question: String?) {
        val fragment = fragmentRef?.get() ?: return
        val cid = chatId
        if (cid.isNullOrEmpty()) return
        fragment.addSubscription(
            fragment.bindToLifecycle(MessageSender.sendBarTalkQuestion(question, cid, userId))
                .subscribe({ }, HttpErrorToastHandler(fragment))
        )
    }
}
