/*
 * Renders chat messages as RecyclerView rows. MessageTypeResolver maps each PopupChatMessage to a
 * ChatMessageType whose ordinal is the view type. onCreateViewHolder and onBindViewHolder switch
 * on that same ordinal to pick the layout, holder and bind call, so all three must change
 * together. submitMessages prepends a batch to the shown rows and passes it to commitMessages,
 * which refills the shared image message list before diffing.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.blinddate.view.viewholder.ChatMessageViewHolder as GiftMessageViewHolder
import com.dorveria.handshake.feature.maskedball.view.ItemHeightMonitor
import com.dorveria.handshake.feature.popup.view.viewholder.DoubleTapViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.ImageMsgViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.OtherTextViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.PopupMessageViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.SelfImgMsgViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.SelfTextViewHolder
import com.dorveria.handshake.board.model.TitleCount
import com.dorveria.handshake.board.model.UserStatusEvent
import com.dorveria.handshake.popup.model.PlainChatMember
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * The listener may be null; system rows then bind with null and friend long presses fall back to
 * the default.
 */
class ChatMessageAdapter(
    private val saAppViewScreenHelper: SensorsEventParams, // 存储埋点参数
    private val pageId: Int,
    private val listener: PlainChatMember?
) : ListAdapter<PopupChatMessage, BaseViewHolder>(MessageDiffCallback()),
    ItemHeightMonitor.TitleProvider {

    private val chatType = "date"
    /**
     * Read once at construction; every sender comparison uses this value.
     */
    private val currentUserId: String? = EMClient.getInstance().currentUser
    /**
     * Image EMMessages of the last committed list, in order; this one instance is handed to every
     * image holder and refilled by each commit.
     */
    private val messages = ArrayList<EMMessage>()

    /**
     * Returns the enum ordinal, so reordering ChatMessageType renumbers every view type.
     */
    override fun getItemViewType(position: Int): Int {
        return MessageTypeResolver.resolveType(getItem(position), currentUserId).ordinal
    }

    /**
     * With 10 rows shown and 3 new messages, the committed list has 13 rows, with the new ones at
     * positions 0 to 2; a null or empty batch recommits the shown rows.
     */
    fun submitMessages(list: List<PopupChatMessage>?, callback: (() -> Unit)?) {
        val currentList = ArrayList<PopupChatMessage>()

        list?.takeIf { it.isNotEmpty() }?.let {
            currentList.addAll(it)
        }
        if (this.currentList.isNotEmpty()) {
            currentList.addAll(this.currentList)
        }

        commitMessages(currentList, callback)
    }

    fun commitMessages(list: List<PopupChatMessage>?, callback: (() -> Unit)?) {
        val images = list?.mapNotNull {
            if (it.isImageMessage) it.emMessage else null
        }

        // Cleared first, so a list without images leaves it empty.
        messages.clear()

        if (!images.isNullOrEmpty()) {
            messages.addAll(images)
        }

        // The callback runs only after a non-empty list whose size differs from the shown one is
        // committed; an equal-size, empty or null list drops it uncalled.
        if ((list?.size ?: -1) > 0 && (list?.size ?: -1) != currentList.size && callback != null) {
            submitList(list, Runnable {
                callback()
            })
        } else {
            submitList(list)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // 增加的埋点参数都经由它传入对应的ViewHolder
        return when (viewType) {
            ChatMessageType.SYS_TEXT.ordinal -> {
                val view = LayoutUtils.inflate3(R.layout.item_date_chat_system, parent)
                DoubleTapViewHolder(view, pageId)
            }
            ChatMessageType.FRIEND_TEXT.ordinal -> {
                val view = LayoutUtils.inflate3(R.layout.item_date_chat_other, parent)
                FriendTextViewHolder(view, pageId, saAppViewScreenHelper)
            }

            // Unsupported rows reuse the friend text holder, which onBindViewHolder reaches
            // through its OtherTextViewHolder supertype.
            ChatMessageType.UNSUPPORTED.ordinal -> {
                val view = LayoutUtils.inflate3(R.layout.item_date_chat_other, parent)
                FriendTextViewHolder(view, pageId, saAppViewScreenHelper)
            }

            ChatMessageType.CAPTAIN_TEXT.ordinal -> {
                val view = LayoutUtils.inflate3(R.layout.item_date_chat_other, parent)
                SelfTextViewHolder(view, pageId, saAppViewScreenHelper, chatType)
            }
            ChatMessageType.SELF_TEXT.ordinal -> {
                val view = LayoutUtils.inflate3(R.layout.item_date_chat_self, parent)
                PopupMessageViewHolder(view, pageId, saAppViewScreenHelper, chatType)
            }
            ChatMessageType.FRIEND_IMG.ordinal -> {
                val view = LayoutUtils.inflate3(R.layout.item_date_chat_img_other, parent)
                ImageMsgViewHolder(view, pageId, chatType)
            }
            ChatMessageType.SELF_IMG.ordinal -> {
                val view = LayoutUtils.inflate3(R.layout.item_chat_img_self, parent)
                SelfImgMsgViewHolder(view, pageId, chatType)
            }
            ChatMessageType.GIFT.ordinal -> {
                val view = LayoutUtils.inflate3(R.layout.item_date_chat_gift, parent)
                GiftMessageViewHolder(view)
            }
            else -> {
                // Fallback for unlisted view types; onBindViewHolder has no branch for it, so such
                // rows are never bound.
                LayoutViewHolder(parent)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val data = getItem(position)
        // The as? casts skip a holder of an unexpected class instead of throwing.
        when (viewHolder.itemViewType) {
            ChatMessageType.SYS_TEXT.ordinal -> {
                (viewHolder as? DoubleTapViewHolder)?.bind(data, listener)
            }
            ChatMessageType.FRIEND_TEXT.ordinal -> {
                (viewHolder as? FriendTextViewHolder)?.bind(data)
            }

            ChatMessageType.CAPTAIN_TEXT.ordinal -> {
                (viewHolder as? SelfTextViewHolder)?.bind(data)

            }
            ChatMessageType.SELF_TEXT.ordinal -> {
                (viewHolder as? PopupMessageViewHolder)?.bindMessage(data)
            }
            ChatMessageType.SELF_IMG.ordinal -> {
                (viewHolder as? SelfImgMsgViewHolder)?.bind(data, messages)
            }
            ChatMessageType.FRIEND_IMG.ordinal -> {
                (viewHolder as? ImageMsgViewHolder)?.bind(data, messages)
            }
            ChatMessageType.GIFT.ordinal -> {
                (viewHolder as? GiftMessageViewHolder)?.bind(data)
            }

            ChatMessageType.UNSUPPORTED.ordinal -> {
                (viewHolder as? OtherTextViewHolder)?.bind(data)
            }
        }
    }

    /**
     * The message id serves as the row title the height monitor asks for.
     */
    override fun titleAt(position: Int): String? {
        return getItem(position)?.emMessage?.msgId
    }

    /**
     * Inner so it can read the adapter's listener and chatType; it changes only the long press
     * check of the friend text holder.
     */
    private inner class FriendTextViewHolder(
        itemView: View,
        pageId: Int,
        screenHelper: SensorsEventParams
    ) : OtherTextViewHolder(itemView, pageId, screenHelper, chatType) {


        // cupid 长按时，按当前成员的身份发送对应事件
        override fun isLongClickBlocked(): Boolean {
            // For a cupid, the first matching role of the row's member wins: special guest, then
            // guest, then crowd. Each posts one event with the member id and row position and
            // blocks the default. A missing member id blocks nothing.
            listener?.let {
                if (it.isCupid()) {
                    val curId = currentInfo?.userId
                    if (curId.isNullOrEmpty()) {
                        return false
                    }
                    currentInfo?.let {
                        if (it.isSpecialGuest()) {
                            RxBus.post(UserStatusEvent(true, curId, position))
                            return true
                        }
                    }
                    currentInfo?.let {
                        if (it.isGuest()) {
                            RxBus.post(UserStatusEvent(false, curId, position))
                            return true
                        }
                    }
                    currentInfo?.let {
                        if (it.isCrowd()) {
                            RxBus.post(TitleCount(curId, position))
                            return true
                        }
                    }
                    // A member with none of the three roles is not blocked, and the superclass
                    // check is skipped.
                    return false
                }
            }

            // With no listener, or one that is not a cupid, the inherited check decides.
            return super.isLongClickBlocked()
        }

    }

}
