/*
 * Shows one member in the popup chat member list: avatar, gender-based backgrounds and, for anyone
 * other than the signed-in user, the match score. A tap posts a ChatUnreadEvent on RxBus with the
 * position fixed at construction and the user id saved by the last bind. Before any bind, or when
 * the member had no id, a tap does nothing.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.MatchCandidate
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.popup.model.event.ChatUnreadEvent
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class PopupChatMemberViewHolder(itemView: View, private val position: Int) : BaseViewHolder(itemView) {
    private val mAvatarView: ImageView = findView(R.id.iv_member_avatar) as ImageView
    private val mInfoView: TextView = findView(R.id.tv_member_info) as TextView
    private val mDisplayOptions: DisplayImageOptions
    private var mUserId: String? = null

    init {
        // 构造 option
        mDisplayOptions = BitmapUtils.buildOptions(
                itemView.resources.getDimensionPixelOffset(R.dimen.popup_chat_member_avatar_size) / 2)

        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(where: Int, v: View) {
                // The id is read at click time, so the listener set once in init follows whichever
                // member was bound last.
                val userId = mUserId
                if (userId != null) {
                    RxBus.post(ChatUnreadEvent(position, userId))
                }
            }
        })
    }

    private fun updateGenderBackground(member: MatchCandidate?) {
        // Only gender 0 counts as female; any other value, a null member or missing userInfo gets
        // the male backgrounds.
        val isGirl = member?.userInfo?.gender == 0
        mAvatarView.setBackgroundResource(
                if (isGirl) R.drawable.bg_avatar_female
                else R.drawable.bg_avatar_male)
        mInfoView.setBackgroundResource(
                if (isGirl) R.drawable.bg_info_female
                else R.drawable.bg_info_male)
    }

    /**
     * The score row shows whenever the member's userId differs from the account uid, including a
     * null member while signed in. When both ids are null they compare equal and the row is
     * hidden.
     */
    fun bind(member: MatchCandidate?) {
        // 记录用户 ID
        mUserId = member?.userId

        // 性别背景
        updateGenderBackground(member)

        // 加载头像
        ImageLoader.getInstance().displayImage(
                member?.userInfo?.avatar, mAvatarView, mDisplayOptions)

        // 如果不是自己，显示 match 分数
        if (member?.userId != UserSession.account?.uid) {
            mInfoView.visibility = View.VISIBLE
            mInfoView.text = mInfoView.context?.getString(R.string.popup_chat_match_score)
                    ?.format(member?.matchScore)
        } else {
            mInfoView.visibility = View.GONE
        }
    }
}
