package com.dorveria.handshake.feature.maskedball.view.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.Triple
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.api.model.PairingStatus
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import com.dorveria.handshake.model4.ChatSession
import com.dorveria.handshake.model5.NewsInfo
import rx.Observable
import rx.Subscriber
import rx.functions.Func1
import rx.functions.Func2
import rx.functions.Func3

/**
 * 消息列表分页加载 body
 */
internal class LoadLatestMessagesOnSubscribe(
    private val conversationId: String?
) : Observable.OnSubscribe<List<EMMessage>?> {
    /**
     * Emits exactly one item and then completes. The item is a page of 20 messages, or null when
     * the id is null or empty or no conversation is found. All conversations are loaded first so
     * getConversation can find this one. The whole conversation is then marked read and a
     * ConversationRef is posted.
     */
    override fun call(subscriber: Subscriber<in List<EMMessage>?>) {
        if (!conversationId.isNullOrEmpty()) {
            EMClient.getInstance().chatManager().loadAllConversations()
            EMClient.getInstance().chatManager().getConversation(conversationId)?.let {
                // A null start id starts the page without an anchor message.
                val messages = it.loadMoreMsgFromDB(null, 20)
                it.markAllMessagesAsRead()
                RxBus.post(ConversationRef(conversationId))
                subscriber.onNext(messages)
            } ?: run {
                subscriber.onNext(null)
            }
        } else {
            subscriber.onNext(null)
        }

        subscriber.onCompleted()
    }
}

/**
 * 消息列表分页加载 body
 */
internal class LoadMessagesFromIdOnSubscribe(
        private val conversationId: String?
) : Observable.OnSubscribe<List<EMMessage>?> {
    override fun call(subscriber: Subscriber<in List<EMMessage>?>) {
        if (!conversationId.isNullOrEmpty()) {
            EMClient.getInstance().chatManager().loadAllConversations()
            EMClient.getInstance().chatManager().getConversation(conversationId)?.let {
                // Anchored at the first message already held in memory. If none is held, the
                // anchor is null, which matches the latest-page call.
                val messages = it.loadMoreMsgFromDB(it.allMessages?.getOrNull(0)?.msgId, 20)
                it.markAllMessagesAsRead()
                RxBus.post(ConversationRef(conversationId))
                subscriber.onNext(messages)
            } ?: run {
                subscriber.onNext(null)
            }
        } else {
            subscriber.onNext(null)
        }

        subscriber.onCompleted()
    }
}

/**
 * 信息合并到一个tripple
 */
internal object JoinToTripleFunc : Func3<ChatSession, NewsInfo, List<EMMessage>, Triple<ChatSession, NewsInfo, List<EMMessage>>> {
    /**
     * Combines the three results into one Triple without changing them.
     */
    override fun a(
            a: ChatSession,
            b: NewsInfo,
            c: List<EMMessage>
    ): Triple<ChatSession, NewsInfo, List<EMMessage>> {
        return Triple(a, b, c)
    }

}

/**
 * 信息合并到一个pair
 */
internal object JoinToPairFunc : Func2<PairingStatus, List<EMMessage>, Pair<PairingStatus, List<EMMessage>>> {
    override fun a(
            a: PairingStatus,
            b: List<EMMessage>
    ): Pair<PairingStatus, List<EMMessage>> {
        // Combines the two results into one Pair without changing them.
        return Pair(a, b)
    }

}

/**
 * Maps any error to null so the stream goes on. The throwable is discarded.
 */
internal object ErrorToNullFunc : Func1<Throwable, Void?> {
    override fun call(e: Throwable): Void? {
        return null
    }
}

/**
 * Same behaviour as ErrorToNullFunc.
 */
internal object ErrorSwallowFunc : Func1<Throwable, Void?> {
    override fun call(e: Throwable): Void? {
        return null
    }
}

internal object ErrorVoidFunc : Func1<Throwable, Void?> {
    override fun call(e: Throwable): Void? {
        return null
    }
}

internal object ErrorDropFunc : Func1<Throwable, Void?> {
    override fun call(e: Throwable): Void? {
        return null
    }
}

internal object ErrorIgnoreFunc : Func1<Throwable, Void?> {
    override fun call(e: Throwable): Void? {
        return null
    }
}

/**
 * Scrolls the chat to the bottom when the view's bottom edge rises by at least 250 px. For
 * example, a bottom of 1800 becoming 1200 is a rise of 600, so it scrolls. Nothing happens until
 * the RecyclerView has a height.
 */
internal class KeyboardHeightListener(
        private val recyclerView: RecyclerView,
        private val fragment: ChatDetailFragment
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
            v: View, left: Int, top: Int, right: Int,
            bottom: Int, oldLeft: Int, oldTop: Int,
            oldRight: Int, oldBottom: Int
    ) {
        if (oldBottom - bottom >= 250 && recyclerView.height > 0) {
            fragment.scrollToBottom()
        }
    }

}
