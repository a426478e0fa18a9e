/*
 * Binds one row of the chat list from a ChatSummary that may be null, filling in the avatar, name,
 * date, an optional online-state subtitle, the latest message, an unread badge and a friendship
 * icon. Each bind replaces both item listeners, so they capture the current summary. A tap posts
 * MarkChatReadEvent on RxBus and then opens ChatDetailFragment. A long press shows
 * ChatListItemMenu and, when the user confirms, posts ClearChatRecordActionEvent with pageId, so
 * that the list's own page can pick it out and clear the record.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.ChatSummary
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.formatBadgeCount
import com.dorveria.handshake.feature.maskedball.model.event.ClearChatRecordActionEvent
import com.dorveria.handshake.feature.maskedball.model.event.MarkChatReadEvent
import com.dorveria.handshake.feature.maskedball.view.drawable.FriendshipDrawable
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment
import com.dorveria.handshake.feature.maskedball.view.helper.ChatListItemMenu
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import rx.functions.Action1

class ChatSummaryViewHolder(
        itemView: View,
        private val pageId: Int)
    : BaseViewHolder(itemView) {

    private val nicknameView: TextView = findViewById(R.id.tv_nickname)
    private val friendshipIcon: ImageView = findViewById(R.id.iv_friendship)
    private val dateView: TextView = findViewById(R.id.tv_date)
    private val contentView: TextView = findViewById(R.id.tv_content)
    private val avatarView: ImageView = findViewById(R.id.iv_avatar)

    private val unreadCountView: TextView = findViewById(R.id.tv_unread_count)
    /**
     * Only the subtitle view is nullable, so layouts without subtitle_view still bind.
     */
    private val subtitleView: AppCompatTextView? = findViewById(R.id.subtitle_view)

    private val avatarOptions: DisplayImageOptions

    init {
        val defaultAvatarSize = itemView.resources.getDimensionPixelOffset(R.dimen.avatar_small_size)
        val defaultAvatar = ContextCompat.getDrawable(itemView.context, R.drawable.default_avatar_drawable)
        // Half of avatar_small_size is passed together with the default avatar drawable when the
        // shared avatar options are built.
        avatarOptions = BitmapUtils.buildOptions(defaultAvatarSize / 2, defaultAvatar)
    }

    fun bind(summary: ChatSummary?) {
        // A null summary passes a null url, which leaves the image loader's empty-url handling to
        // fill the view.
        ImageLoader.getInstance().displayImage(summary?.friendAvatar, avatarView, avatarOptions)
        nicknameView.text = summary?.displayName
        dateView.text = ChatDateFormatter.formatChatListTime(summary?.updateDate)
        subtitleView?.let {
            // A null summary, or an online state that is null or empty, hides the subtitle.
            if (summary?.onlineState.isNullOrEmpty()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = summary?.onlineState
            }
        }
        contentView.text = summary?.latestMessage
        // The badge shows only for a count above zero, so a count of 0, a negative count or a null
        // count all hide it.
        summary?.unreadCount?.let {
            if (it > 0) {
                unreadCountView.visibility = View.VISIBLE
                unreadCountView.text = formatBadgeCount(it)
            } else {
                unreadCountView.visibility = View.GONE
            }
        } ?: run {
            unreadCountView.visibility = View.GONE
        }

        // 显示牵手数量
        if (true == summary?.isFriend) {
            friendshipIcon.visibility = View.VISIBLE
            // ImageView keeps this level and applies it to the drawable set on the next line, so
            // this order still draws the level for friendshipNum.
            friendshipIcon.setImageLevel(FriendshipDrawable.toLevel(summary.friendshipNum))
            friendshipIcon.setImageDrawable(FriendshipDrawable.create(itemView.context))
        } else {
            friendshipIcon.visibility = View.GONE
        }

        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // 打开聊天页面后，标注此为已读状态
                summary?.friendHxId?.let {
                    RxBus.post(MarkChatReadEvent(it))
                }

                val friendNickname = summary?.friendId
                val friendHxId = summary?.friendHxId
                // friendNickname actually holds friendId, and the detail page opens only when both
                // ids are non-empty.
                if (friendNickname != null && friendNickname.isNotEmpty() &&
                        friendHxId != null && friendHxId.isNotEmpty()) {
                    ChatDetailFragment.newInstance(userId = friendNickname, chatId = friendHxId,
                            sourceName = "message_list").postShowEvent()
                }
            }
        })

        itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                // The long press is consumed only when there is an id to clear; otherwise false
                // lets it pass on.
                summary?.friendHxId?.let {
                    showItemMenu(v, it)
                    return true
                }
                return false
            }
        })
    }

    private fun showItemMenu(view: View, hxId: String) {
        // Only a result of exactly true posts the clear event, and errors from the menu are
        // swallowed by IgnoreThrowableAction.
        ChatListItemMenu(view.context).showAt(view).subscribe(Action1<Boolean> {
            if (it == true) {
                RxBus.post(ClearChatRecordActionEvent(pageId, hxId))
            }
        }, IgnoreThrowableAction())
    }
}
