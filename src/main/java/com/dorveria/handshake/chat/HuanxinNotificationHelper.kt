/*
 * Connects incoming Hyphenate chat messages to local notifications and routes taps on those
 * notifications to screens. init creates the filter once, builds a MessageNotifier with
 * HuanxinPushHandler as its provider, subscribes to ConversationRef events on RxBus to clear a
 * conversation's notifications, and adds a message listener. handleIntent reads the extras that
 * HuanxinPushHandler writes onto the launch intent.
 */
package com.dorveria.handshake.chat

import android.content.Context
import android.content.Intent
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.util.EasyUtils
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.bar.view.fragment.BarSquareFragment
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment
import rx.functions.Action1

object HuanxinNotificationHelper {

    /**
     * Returns the object itself.
     */
    val instance: HuanxinNotificationHelper
        get() = this

    var messageFilter: NotificationFilter? = null
        private set

    private var notifier: MessageNotifier? = null

    private fun initNotifier(context: Context) {
        notifier = MessageNotifier().apply {
            init(context)
            setProvider(HuanxinPushHandler())
        }
    }

    private fun registerRoomListener() {
        RxBus.observe(ConversationRef::class.java)
            .subscribe(RoomEventSubscriber, IgnoreThrowableAction())
    }

    private fun registerMessageListener(context: Context) {
        //注册消息监听
        EMClient.getInstance().chatManager().addMessageListener(object : LoggingMessageListener("HXNotificationHelper") {
            override fun onMessageReceived(messages: MutableList<EMMessage>?) {
                super.onMessageReceived(messages)

                // 如果程序处于后台
                if (!EasyUtils.isAppRunningForeground(context)) {
                    // 开始发送通知
                    notifier?.onMessagesReceived(messages)
                }
            }
        })
    }

    /**
     * Only creation of the filter is skipped on later calls; the notifier, the bus subscription
     * and the message listener are set up again on each call.
     */
    @Synchronized
    fun init(context: Context) {
        if (messageFilter == null) {
            messageFilter = MessageFilter()
        }

        initNotifier(context)
        registerRoomListener()
        registerMessageListener(context)
    }

    object RoomEventSubscriber : Action1<ConversationRef> {
        override fun call(eventChangeRoom: ConversationRef) {
            notifier?.clearConversation(eventChangeRoom.conversationId)
        }
    }

    /* intent 处理入口 */
    fun handleIntent(gkActivity: GKActivity, intent: Intent) {
        val targetType = intent.getStringExtra("huanxin_notification_target_type")
        // Only the "chat" target type is handled; a missing or different value does nothing.
        if (targetType == "chat") {

            val conversationId = intent.getStringExtra("conversation_id")
            val fromUserId = intent.getStringExtra("from_user_id")
            val fromCafeId = intent.getStringExtra("cafe_id")

            // A non-empty cafe id opens BarSquareFragment; otherwise the chat detail screen opens
            // with the sender and conversation and the source "push".
            if (!fromCafeId.isNullOrEmpty()) {
                BarSquareFragment.start(gkActivity, fromCafeId, "push")
            } else { // 聊天消息面板
                ChatDetailFragment.factory.start(
                    gkActivity,
                    fromUserId,
                    conversationId,
                    "push"
                )
            }
        }
    }
}
