/*
 * Displays one chat notice row: an avatar with gender, a nickname and an unread badge. Tapping the
 * row opens a chat detail screen. setItem stores the notice for the click listener and fills every
 * view, while the adapter can call the individual setters to update single fields.
 */
package com.dorveria.handshake.feature.bar.view.adapter

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.bar.utils.BarChatNotice
import com.dorveria.handshake.feature.bar.view.widget.BarAvatarView
import com.dorveria.handshake.feature.maskedball.model.chat.formatBadgeCount
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment

class BarChatNoticeViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private var item: BarChatNotice? = null

    private val avatar: BarAvatarView? = findViewById(R.id.avatar)
    private val nameView: TextView? = findViewById(R.id.name)
    private val unreadCountView: TextView = findViewById(R.id.tv_unread_count)

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View?) {
                // The chat detail screen opens only when the cafe id, target user id and chat id
                // are all non-empty; otherwise the tap does nothing.
                val cafeId = item?.cafeId

                val userId = item?.coffeeChat?.toUserId
                val emchatId = item?.coffeeChat?.userInfo?.emchatId

                if (!cafeId.isNullOrEmpty() && !userId.isNullOrEmpty() && !emchatId.isNullOrEmpty()) {
                    ChatDetailFragment.newInstance(
                        cafeId, userId, emchatId
                    ).postShowEvent()
                }
            }
        })
    }

    fun setName(name: String?) {
        nameView?.text = name
    }

    fun setItem(item: BarChatNotice?) {
        // Stored before the views are filled, so a later click uses this notice.
        this.item = item

        val userInfo = item?.coffeeChat?.userInfo

        setAvatar(userInfo?.avatar)
        setGender(userInfo?.gender)
        setName(userInfo?.nickname)
        setUnreadCount(item?.unreadCount)
    }

    fun setUnreadCount(count: Int?) {
        // A null, zero or negative count hides the badge; for example, 3 shows the badge with the
        // text from formatBadgeCount(3).
        if (count != null && count > 0) {
            unreadCountView.visibility = View.VISIBLE
            unreadCountView.text = formatBadgeCount(count)
        } else {
            unreadCountView.visibility = View.GONE
        }
    }

    fun setAvatar(url: String?) {
        avatar?.setAvatar(url)
    }

    fun setGender(gender: Int?) {
        avatar?.setGender(gender)
    }
}
