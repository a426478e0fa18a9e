/*
 * Binds one selectable friend row for a RelationShipState. It shows the avatar, the remark name
 * (falling back to the nickname) and a closeness level drawable. Tapping the action button posts a
 * PublishAtMemberEvent tagged "relationship" with the row index, the inverted check state and the
 * friend's id and avatar. As in the other member rows, checkState is left unchanged here, so the
 * icon follows only the next bind.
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
import com.dorveria.handshake.feature.maskedball.view.drawable.FriendshipDrawable
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.square.model.RelationShipState
import com.dorveria.handshake.square.model.UserCard
import com.dorveria.handshake.publish.event.PublishAtMemberEvent
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class NoticeFriendMyFriendItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val avatarView = findView(R.id.avatar) as ImageView?
    private val nameView = findView(R.id.name) as TextView?
    private val levelView = findView(R.id.level) as ImageView?
    private val actionButton = findView(R.id.action_button) as ImageView?
    private val dividerLine = findView<View>(R.id.divider_line)

    private val imageOptions: DisplayImageOptions

    init {
        val side = itemView.resources.getDimensionPixelOffset(R.dimen.user_avatar_size) / 2
        imageOptions = BitmapUtils.buildOptions(side, ContextCompat.getDrawable(itemView.context, R.drawable.default_avatar))

        // The level icon is made visible once per holder, and updateView never hides it.
        levelView?.visibility = View.VISIBLE
    }

    fun updateView(item: RelationShipState?, isShowDivider: Boolean, index: Int) {

        // A null item leaves every view as it was.
        if (item != null) {
            item.relationship?.let { relationship ->
                relationship.toUserProfile.let { userProfile ->
                    ImageLoader.getInstance().displayImage(userProfile.avatar, avatarView, imageOptions)
                    // A null or blank remark falls back to the nickname, so a remark of only
                    // spaces shows the nickname.
                    nameView?.text =
                        relationship.toUserRemarkName?.takeIf { it.isNotBlank() } ?:
                                userProfile.nickname
                }
                // closeGrade is doubled and truncated toward zero: 2.5 gives 5, 1.3 gives 2, and
                // null gives 0.
                val level = relationship.closeGrade?.let { (it * 2).toInt() } ?: 0
                // ImageView keeps the level set on it and applies it to the next drawable it is
                // given. This lets the fresh drawable created on the following line still show
                // this level.
                levelView?.setImageLevel(FriendshipDrawable.toLevel(level))
                levelView?.setImageDrawable(FriendshipDrawable.create(itemView.context))
            }

            // The divider is updated only for non-null items.
            dividerLine?.visibility = if (isShowDivider) View.VISIBLE else View.GONE

            if (item.checkState) {
                actionButton?.setImageResource(R.drawable.ic_member_checked)
            } else {
                actionButton?.setImageResource(R.drawable.ic_member_unchecked)
            }
            // Replaced on each bind. Nothing is posted when the relationship or its profile is
            // null at click time.
            actionButton?.setOnClickListener(object: GKOnClickListener() {
                override fun onViewClicked(identifier: Int, view: View?) {
                    item.relationship?.let {
                        it.toUserProfile?.let { userProfile ->
                            val isChecked = !item.checkState
                            RxBus.post(PublishAtMemberEvent(
                                "relationship", index, isChecked,
                                UserCard(userProfile.userId, userProfile.avatar)
                            ))
                        }
                    }

                }
            })
        }


    }
}
