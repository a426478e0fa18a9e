/*
 * Binds one row of the chat conversation list from a ChatSummaryStatus: avatar, name, time, latest
 * message, a friendship badge and a check box. Toggling the box posts a UserFlagEvent on RxBus
 * carrying the position given at construction, the friend id and the new state, so the list can
 * track which rows are flagged.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.ChatSummaryStatus
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.model.event.UserFlagEvent
import com.dorveria.handshake.feature.maskedball.view.drawable.FriendshipDrawable

class ChatConversationViewHolder(itemView: View, private val position: Int) : BaseViewHolder(itemView) {

    private val mCheckBox: CheckBox = findViewById(R.id.cb)
    private val mNickname: TextView = findViewById(R.id.tv_nickname)
    private val mFriendship: ImageView = findViewById(R.id.iv_friendship)
    private val mChatTime: TextView = findViewById(R.id.tv_date)
    private val mChatContent: TextView = findViewById(R.id.tv_content)
    private val mAvatar: ImageView = findViewById(R.id.iv_avatar)
    /**
     * Built once per holder from half the item height dimension and the default avatar drawable
     * through BitmapUtils.buildOptions; every bind reuses it.
     */
    private val mAvatarOptions: DisplayImageOptions
    init {
        val resources = itemView.resources
        val size = resources.getDimensionPixelOffset(R.dimen.drawer_layout_item_height)
        val resId = R.drawable.default_user_avatar
        mAvatarOptions = BitmapUtils.buildOptions(
            size / 2, ContextCompat.getDrawable(itemView.context, resId))
    }

    fun bind(status: ChatSummaryStatus?) {
        val summary = status?.chatSummary
        // The listener is removed before restoring flag, so a bind does not post a
        // UserFlagEvent.
        mCheckBox.setOnCheckedChangeListener(null)
        // A null status or flag leaves the box unchecked.
        mCheckBox.isChecked = status?.flag ?: false
        // The listener captures this bind's summary; a null summary or friendId posts nothing.
        mCheckBox.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            val id = summary?.friendId
            if (id != null) {
                RxBus.post(UserFlagEvent(position, id, isChecked))
            }
        }
        ImageLoader.getInstance().displayImage(summary?.friendAvatar, mAvatar, mAvatarOptions)
        mNickname.text = summary?.displayName
        mChatTime.text = ChatDateFormatter.formatChatListTime(summary?.updateDate)
        mChatContent.text = summary?.latestMessage

        // Only an explicit true shows the badge; a null summary or isFriend hides it.
        if (summary?.isFriend == true) {
            mFriendship.visibility = View.VISIBLE
            // The level is set before the drawable because ImageView keeps its level and applies
            // it to the drawable set next.
            mFriendship.setImageLevel(FriendshipDrawable.toLevel(summary.friendshipNum))
            mFriendship.setImageDrawable(FriendshipDrawable.create(itemView.context))
        } else {
            mFriendship.visibility = View.GONE
        }
    }
}
