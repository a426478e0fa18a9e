/*
 * Binds one selectable row of a friend-deletion list from a CloseFeedback: avatar, name,
 * friendship level and divider. Toggling the checkbox posts the friend's id over RxBus, as a
 * UserIdRequest when checked and a UserRequest when unchecked. The avatar display options are
 * built once in init and reused for every bind.
 */
package com.dorveria.handshake.feature.myfriend.view.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.drawable.FriendshipDrawable
import com.dorveria.handshake.model5.CloseFeedback
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.friend.model.request.UserIdRequest
import com.dorveria.handshake.friend.model.request.UserRequest

class DeleteMyFriendItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Each view is nullable and used only through safe calls, so a layout missing an id just skips
     * that part.
     */
    private val avatarView: ImageView? = findView(R.id.avatar_view) as ImageView?
    private val nameView: TextView? = findView(R.id.name_view) as TextView?
    private val levelView: ImageView? = findView(R.id.level_view) as ImageView?
    private val dividerView: View? = findView(R.id.divider_view)
    private val checkBox: CheckBox? = findView(R.id.checkBox) as CheckBox?

    private val avatarOptions: DisplayImageOptions

    init {

        // Half the small list-avatar dimension sizes the loaded image, with the default avatar
        // drawable passed alongside.
        val width = itemView.resources
            .getDimensionPixelOffset(R.dimen.avatar_width_listitem_small) / 2
        avatarOptions = BitmapUtils.buildOptions(width, ContextCompat.getDrawable(itemView.context, R.drawable.user_avatar_default_listitem))
        levelView?.visibility = View.VISIBLE
    }

    fun bind(feedback: CloseFeedback?, divider: Boolean) {
        // The listener is replaced on every bind so that it captures the current feedback, and
        // isChecked already holds the state after the click.
        checkBox?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(i: Int, v: View?) {
                // The feedback and its user id must be non-null, or !! throws on click.
                if (checkBox.isChecked) RxBus.post(UserIdRequest(feedback?.toUser?.id!!))
                else RxBus.post(UserRequest(feedback?.toUser?.id!!))
            }
        })

                // With a null feedback the row keeps whatever the previous bind displayed.
                if (feedback != null) {
                    ImageLoader.getInstance().displayImage(feedback.toUser.avatar, avatarView, avatarOptions)
                    nameView?.let {
                        // A non-empty remark name wins over the nickname.
                        it.text = if (feedback.toUserRemarkName?.isNotEmpty() == true) feedback.toUserRemarkName
                        else feedback.toUser?.nickname
                    }
                    levelView?.let {
                        // The grade is doubled and truncated, so 1.7 gives 3; a null grade gives
                        // 0.
                        val level = feedback.closeGrade?.times(2)?.toInt() ?: 0
                        // The ImageView keeps this level and applies it to the drawable set on the
                        // next line.
                        it.setImageLevel(FriendshipDrawable.toLevel(level))
                        it.setImageDrawable(FriendshipDrawable.create(itemView.context))
                    }
                    dividerView?.let {
                        it.visibility = if (divider) View.VISIBLE else View.GONE
                    }
                }
    }
}
