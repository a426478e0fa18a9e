/*
 * Watches incoming chat messages for one activity and turns the first message that can be notified
 * into a banner request. onCreate registers the SDK listener and onDestroy removes it. For each
 * received batch, the messages are filtered, the sender's profile is fetched over the network, and
 * a NotificationEvent is posted on RxBus for ZhNotificationHelper to display. The activity is held
 * weakly, and every step stops quietly when the user is logged out, the activity is gone or a
 * needed field is missing.
 */
package com.dorveria.handshake.feature.zhnotification

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSummary
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment
import com.dorveria.handshake.feature.maskedball.view.helper.isBarMessage
import com.dorveria.handshake.model4.ChatSession
import java.lang.ref.WeakReference

class ZhNotificationChatHelper : LifecycleObserver {

    private val logTag by lazy { ZhNotificationChatHelper::class.java.simpleName }

    private var activityRef: WeakReference<GKActivity>? = null

    private val messageListener = object : LoggingMessageListener(logTag) {
        override fun onMessageReceived(messages: MutableList<EMMessage>?) {
            super.onMessageReceived(messages)
            // This is checked for each batch, so opening a chat later stops further banners
            // without registering the listener again.
            if (!UserSession.isLoggedIn() || shouldSuppress()) {
                return
            }
            // Only the first one-to-one message in a batch that is neither a bar message nor a
            // voice-call record is notified; the returns inside let exit onMessageReceived.
            messages.orEmpty()
                .filter {
                    it?.chatType == EMMessage.ChatType.Chat
                            && !it.isBarMessage()
                            && !it.isVoiceCallMessage()
                }
                .firstOrNull()
                ?.let { message ->
                    val chatId = message.conversationId() ?: return
                    val content = MessageSummary.shortContent(message) ?: return
                    val msgId = message.msgId ?: return
                    loadUserAndNotify(chatId, content, msgId)
                }
        }
    }

    private val activity: GKActivity?
        get() = activityRef?.get()

    // No notification without an activity, or while the user already looks at a chat
    private fun shouldSuppress(): Boolean {
        // A missing activity or secondary fragment counts as suppressed, so an owner that is not a
        // GKActivity still registers the listener but never shows a banner.
        val activity = activity ?: return true
        val fragment = activity.secondaryFragment ?: return true
        return when (fragment) {
            is HomeTabFragment -> fragment.isChatPageShowing()
            is ChatDetailFragment -> true
            else -> false
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        val activity = owner as? GKActivity
        if (activity != null) {
            this.activityRef = WeakReference(activity)
        }
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        activityRef?.clear()
        activityRef = null
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
    }

    private fun loadUserAndNotify(chatId: String, content: String, msgId: String) {
        val activity = activity ?: return
        // The profile fetch is bound to the activity lifecycle, and errors are ignored, so a
        // failed lookup simply shows nothing.
        val disposable = activity.bindLifecycle(loadUserProfileFromContact(chatId))
            .subscribe(
                { chatSession -> postNotification(content, msgId, chatSession) },
                IgnoreThrowableAction()
            )
        activity.addSubscription(disposable)
    }

    private fun postNotification(content: String, msgId: String, chatSession: ChatSession) {
        // A null display name, user id or chat id drops the banner rather than showing partial
        // data.
        val title = resolveDisplayName(chatSession) ?: return
        val userId = chatSession.toUserId ?: return
        val conversationId = chatSession.toUserChatId ?: return
        val notification = ChatNotification(title, content, userId, conversationId, msgId)
        RxBus.post(NotificationEvent.create(notification))
    }
}
