/*
 * Binds one selectable row for a MemberProfileState. It loads the avatar, shows the nickname and
 * picks the checked or unchecked icon from checkState. Tapping the action button posts a
 * PublishAtMemberEvent tagged "application" with the row index, the inverted check state and the
 * member's id and avatar. The row never changes checkState itself, so the icon only changes when
 * the row is bound again.
 */
package com.dorveria.handshake.feature.square.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.square.model.MemberProfileState
import com.dorveria.handshake.square.model.UserCard
import com.dorveria.handshake.publish.event.PublishAtMemberEvent
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class NoticeFriendApplicationFriendItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val avatarView = findView(R.id.avatar) as ImageView?
    private val nameView = findView(R.id.name) as TextView?
    private val hiddenIconView = findView(R.id.level) as ImageView?
    private val actionButton = findView(R.id.action_button) as ImageView?
    private val dividerLine = findView<View>(R.id.divider_line)

    private val imageOptions: DisplayImageOptions

    init {
        // Half of user_avatar_size in pixels is passed to buildOptions together with the default
        // avatar drawable.
        val side = itemView.resources.getDimensionPixelOffset(R.dimen.user_avatar_size) / 2
        imageOptions = BitmapUtils.buildOptions(side, ContextCompat.getDrawable(itemView.context, R.drawable.default_avatar))
    }

    fun updateView(item: MemberProfileState?, showDivider: Boolean, index: Int) {
        // The level icon is hidden for this row type on every bind, before the null check.
        hiddenIconView?.visibility = View.GONE
        // A null item returns here, and the remaining views are left as they were.
        if (item == null) {
            return
        }
        // With no memberProfile, the avatar and name are not updated.
        item.memberProfile?.let { memberProfile ->
            ImageLoader.getInstance().displayImage(memberProfile.userAvatar, avatarView, imageOptions)
            nameView?.text = memberProfile.userNickname
        }
        dividerLine?.visibility = if (showDivider) View.VISIBLE else View.GONE

        if (item.checkState) {
            actionButton?.setImageResource(R.drawable.ic_member_checked)
        } else {
            actionButton?.setImageResource(R.drawable.ic_member_unchecked)
        }
        // Replaced on each bind, so it captures the current item and index. If memberProfile is
        // null at click time, nothing is posted.
        actionButton?.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClicked(identifier: Int, view: View?) {
                item.memberProfile?.let { memberProfile ->
                    val isChecked = !item.checkState
                    RxBus.post(PublishAtMemberEvent(
                        "application", index, isChecked,
                        UserCard(memberProfile.userId, memberProfile.userAvatar)
                    ))
                }
             }
         })
    }
}
