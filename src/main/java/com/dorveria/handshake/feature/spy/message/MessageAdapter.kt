/*
 * Renders chat messages in a RecyclerView through an asynchronous ListAdapter. Every list is
 * submitted through updateMessages, either directly or via submitMergedList, which first puts
 * older messages in front of the committed list. Before submitting, updateMessages rebuilds the
 * adapter's own list of image EMMessages. getItemViewType takes a MessageType from
 * MessageTypeResolver and uses its ordinal, and creation and binding map the same ordinals back to
 * layouts and holder classes, so the three must stay in step.
 */
package com.dorveria.handshake.feature.spy.message

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.feature.maskedball.view.ItemHeightMonitor.TitleProvider
import com.dorveria.handshake.feature.popup.view.viewholder.ImageMsgViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.OtherTextViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.PopupMessageViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.PopupTextViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.SelfImgMsgViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.SelfTextViewHolder

/**
 * 异步 ListAdapter，用于在消息列表中渲染聊天消息。
 *
 * 内部维护一个图片环信消息子列表，传给图片消息的 ViewHolder。
 * 支持通过 [submitMergedList] 合并历史 + 当前消息，通过
 * [updateMessages] 提交新列表。
 *
 * @property saAppViewScreenHelper 向下传递到文本消息 ViewHolder 的屏幕参数。
 * @property pageId 向下传递到每个 ViewHolder 的页面 hashId。
 *
 * @see MessageDiffCallback 用于 DiffUtil 变更检测
 * @see MessageTypeResolver 用于判定视图类型
 * @see TitleProvider
 */
class MessageAdapter(
    private val saAppViewScreenHelper: SensorsEventParams,
    private val pageId: Int,
) : ListAdapter<PopupChatMessage, BaseViewHolder>(MessageDiffCallback()), TitleProvider {

    /** 向 ViewHolder 传递的消息来源标识。 */
    private val source = "spy"

    /** 当前登录用户的环信账号 ID。 */
    private val currentUserId: String? = EMClient.getInstance().currentUser
    /** 当前列表中图片消息的 EMMessage 对象可变列表。 */
    private val imageMessages = mutableListOf<EMMessage>()

    /**
     * 将历史消息合并到当前列表前面并提交合并后的列表。
     *
     * @param history 要放在前面的消息列表（通常是加载的更早的消息）。
     * @param onCommitted 可选回调，在列表提交后触发。
     */
    fun submitMergedList(history: List<PopupChatMessage>?, onCommitted: (() -> Unit)?) {
        // Older messages go first, so the order is history and then the current items. With 10
        // history items and 20 committed ones, the new list has 30, and the old first item moves
        // to index 10. A null or empty history just resubmits a copy of the current items.
        val merged = mutableListOf<PopupChatMessage>()
        if (!history.isNullOrEmpty()) merged.addAll(history)
        val currentList = currentList
        if (currentList.isNotEmpty()) merged.addAll(currentList)
        updateMessages(merged, onCommitted)
    }

    /**
     * 更新图片消息列表并提交新的消息列表。
     *
     * 遍历所有消息提取图片消息类型的 [EMMessage] 对象，
     * 然后将消息列表提交到 [ListAdapter] 内部 DiffUtil。
     *
     * @param messages 新的消息列表，通过 [MessageDiffCallback] 提交。
     * @param onCommitted 可选回调，仅在新列表非空且条数变化时于提交后运行。
     */
    fun updateMessages(messages: List<PopupChatMessage>?, onCommitted: (() -> Unit)?) {
        // Only image messages contribute their EMMessage: the lambda returns null for every other
        // message, and mapNotNull drops those entries. A null input gives a null result.
        val image = messages?.mapNotNull { message ->
            if (message.isImageMessage) message.emMessage else null
        }
        // The list is cleared before it is refilled, so it reflects only the newest input. With
        // null input or no image messages, it ends up empty.
        imageMessages.clear()
        if (!image.isNullOrEmpty()) {
            imageMessages.addAll(image)
        }
        // currentList is still the previously committed list at this point. The callback runs only
        // for a non-empty list whose size differs: 20 committed and 35 submitted runs it, 20 and
        // 20 skips it, and a null list maps to -1, so it never qualifies.
        val hasChanged = (messages?.size ?: -1) > 0 && (messages?.size ?: 0) != currentList.size
        if (onCommitted != null && hasChanged) {
            // The callback fires once the diff has finished and the new list is committed.
            submitList(messages) { onCommitted() }
        } else {
            submitList(messages)
        }
    }

    /**
     * 返回给定位置的视图类型。
     *
     * 视图类型对应 [MessageType] 的顺序，由 [MessageTypeResolver] 确定。
     */
    override fun getItemViewType(position: Int): Int {
        val message = getItem(position)
        val type = MessageTypeResolver.getMessageType(message, currentUserId)
        // The ordinal serves as the viewType, so reordering MessageType changes these integers;
        // creation and binding also compare against ordinals, so they follow along.
        return type.ordinal
    }

    /**
     * 根据视图类型膨胀相应的 ViewHolder。
     *
     * 不支持的类型使用朋友文本的 ViewHolder；未知类型使用 [LayoutViewHolder]。
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Every MessageType ordinal has a branch here. The LayoutViewHolder fallback is reached
        // only by a viewType outside those ordinals.
        return when (viewType) {
            MessageType.SYS_TEXT.ordinal -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_at_name_sys_msg, parent)
                PopupTextViewHolder(view)
            }
            // Unsupported messages reuse the friend text layout and holder. Captain text uses the
            // same layout but a different holder.
            MessageType.FRIEND_TEXT.ordinal, MessageType.UNSUPPORTED.ordinal -> {
                val view = LayoutInflaterUtils.inflate(R.layout.popup_item_at_all, parent)
                OtherTextViewHolder(view, pageId, saAppViewScreenHelper, source)
            }
            MessageType.CAPTAIN_TEXT.ordinal -> {
                val view = LayoutInflaterUtils.inflate(R.layout.popup_item_at_all, parent)
                SelfTextViewHolder(view, pageId, saAppViewScreenHelper, source)
            }
            MessageType.SELF_TEXT.ordinal -> {
                val view = LayoutInflaterUtils.inflate(R.layout.popup_item_at_other, parent)
                PopupMessageViewHolder(view, pageId, saAppViewScreenHelper, source)
            }
            MessageType.FRIEND_IMG.ordinal -> {
                val view = LayoutInflaterUtils.inflate(R.layout.popup_item_at_me, parent)
                ImageMsgViewHolder(view, pageId, source)
            }
            MessageType.SELF_IMG.ordinal -> {
                val view = LayoutInflaterUtils.inflate(R.layout.holder_self_img_msg, parent)
                SelfImgMsgViewHolder(view, pageId, source)
            }
            else -> LayoutViewHolder(parent)
        }
    }

    /**
     * 将数据绑定到 ViewHolder。
     *
     * 仅当 ViewHolder 是该视图类型对应的子类时才绑定；
     * 不支持的类型按朋友文本绑定。
     */
    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val message = getItem(position)
        // Each branch binds only when the holder has the class that onCreateViewHolder creates for
        // that type. A viewType with no branch, such as one served by LayoutViewHolder, binds
        // nothing.
        when (viewHolder.itemViewType) {
            MessageType.SYS_TEXT.ordinal -> {
                if (viewHolder is PopupTextViewHolder) viewHolder.bindMessage(message)
            }
            MessageType.FRIEND_TEXT.ordinal -> {
                if (viewHolder is OtherTextViewHolder) viewHolder.bind(message)
            }
            MessageType.CAPTAIN_TEXT.ordinal -> {
                if (viewHolder is SelfTextViewHolder) viewHolder.bind(message)
            }
            MessageType.SELF_TEXT.ordinal -> {
                if (viewHolder is PopupMessageViewHolder) viewHolder.bindMessage(message)
            }
            MessageType.SELF_IMG.ordinal -> {
                // Image holders receive the adapter's full image list together with their own
                // message.
                if (viewHolder is SelfImgMsgViewHolder) viewHolder.bind(message, imageMessages)
            }
            MessageType.FRIEND_IMG.ordinal -> {
                if (viewHolder is ImageMsgViewHolder) viewHolder.bind(message, imageMessages)
            }
            MessageType.UNSUPPORTED.ordinal -> {
                if (viewHolder is OtherTextViewHolder) viewHolder.bind(message)
            }
        }
    }

    /**
     * 返回给定位置的消息 ID。
     *
     * @see TitleProvider
     */
    override fun titleAt(position: Int): String? = getItem(position)?.emMessage?.msgId
}
