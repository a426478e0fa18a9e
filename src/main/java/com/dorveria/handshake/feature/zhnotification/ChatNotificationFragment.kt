/*
 * Shows one incoming chat message as a banner, with the sender's title and the message text.
 * ZhNotificationHelper creates it through newInstance, sets its finisher and later dismisses it.
 * Each tap path calls the finisher first, so the banner closes even when the notification lacks
 * the ids needed for the follow-up action.
 */
package com.dorveria.handshake.feature.zhnotification

import android.os.Bundle
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment

class ChatNotificationFragment : BaseNotificationFragment() {

    /**
     * Set only by newInstance; when it is null, both texts are empty and both tap handlers stop
     * right after closing the banner.
     */
    private var notification: ChatNotification? = null

    companion object ChatNotificationFactory {

        fun newInstance(chatNotification: ChatNotification): ChatNotificationFragment {
            val fragment = ChatNotificationFragment()
            fragment.notification = chatNotification
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat_notification
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        view?.findViewById<TextView>(R.id.tv_name)?.text = notification?.title
        view?.findViewById<TextView>(R.id.tv_content)?.text = notification?.content

        rootView?.setOnClickListener { setupBackButton() }

        view?.findViewById<TextView>(R.id.btn_action)?.setOnClickListener { markReadAndOpen() }
    }

    /** The bar's back control closes the banner, not the screen beneath it. */
    override fun goBack() {
        finisher?.finish()
    }

    /**
     * Closes the banner, then opens the chat with this sender only when the notification, user id
     * and conversation id are all present.
     */
    private fun setupBackButton() {
        finisher?.finish()
        val notification = this.notification ?: return
        val chatUserId = notification.userId ?: return
        val chatId = notification.conversationId ?: return
        // The first and last parameters keep their default values
        ChatDetailFragment.newInstance(userId = chatUserId, chatId = chatId).start()
    }

    /**
     * Marks the message read in the SDK conversation when the SDK returns one, and posts
     * MarkReadEvent even when no conversation was found.
     */
    private fun markReadAndOpen() {
        finisher?.finish()
        val notification = this.notification ?: return
        val msgId = notification.msgId ?: return
        val conversationId = notification.conversationId ?: return
        val conversation = EMClient.getInstance().chatManager().getConversation(conversationId)
        conversation?.markMessageAsRead(msgId)
        RxBus.post(MarkReadEvent(msgId, conversationId))
    }
}
