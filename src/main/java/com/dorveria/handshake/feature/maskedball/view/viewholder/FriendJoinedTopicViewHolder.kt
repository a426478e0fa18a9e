/*
 * Binds one friend's row: their avatar, a display name that prefers the remark name, a
 * friendship-grade icon for anyone other than the signed-in account, a nested list of the topics
 * they joined, and a label marking the signed-in user. The views are looked up once in the
 * constructor and reused on every bind. When bind gets null, only the divider and nested-scrolling
 * setting change, so the rest of the row keeps whatever it showed before.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.friends.model.FriendsTopic
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.view.adapter.FriendsJoinedTopicsAdapter
import com.dorveria.handshake.feature.maskedball.view.drawable.FriendshipDrawable
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * pageId is passed on to each FriendsJoinedTopicsAdapter this holder creates.
 */
class FriendJoinedTopicViewHolder(itemView: View, private val pageId: Int) : BaseViewHolder(itemView) {

    private val avatar: ImageView = itemView.findViewById(R.id.iv_friend_joined_topic_avatar)

    private val nickname: TextView = itemView.findViewById(R.id.tv_friend_joined_topic_nickname)

    private val gradeIcon: ImageView = itemView.findViewById(R.id.iv_friend_joined_topic_grade)

    private val joinedTopicList: RecyclerView = itemView.findViewById(R.id.recycler_view_friend_joined_topics)

    private val selfLabel: TextView = itemView.findViewById(R.id.tv_is_self_label)

    private val divider: View = itemView.findViewById(R.id.view_line)

    /**
     * The first argument is half the dp42_5 size in pixels, rounded down by integer division (85
     * px gives 42). The options are built once per holder.
     */
    private val imageOptions = BitmapUtils.buildOptions(
            itemView.resources.getDimensionPixelOffset(R.dimen.dp42_5) / 2,
            ContextCompat.getDrawable(itemView.context, R.mipmap.bg_default_circle))

    fun bind(friendsTopic: FriendsTopic?, isLast: Boolean) {

        friendsTopic?.let {
            val publisherProfile = friendsTopic.publisherProfile
            ImageLoader.getInstance().displayImage(publisherProfile?.avatar, avatar, imageOptions)
            val remarkName = it.publisherRemarkName
            // A non-empty remark name wins; otherwise the profile name is shown, which is null
            // when there is no profile.
            nickname.text = if (remarkName.isNullOrEmpty()) publisherProfile?.name else remarkName
            // When both the profile and the account are missing, null equals null, so the grade
            // icon is hidden.
            if (publisherProfile?.uid != UserSession.instance.account?.uid) {
                gradeIcon.visibility = View.VISIBLE
                // The grade is doubled, then truncated to an Int: a grade of 2.5 would give 5, and
                // a null grade gives 0.
                val level = (it.closeGrade?.times(2))?.toInt() ?: 0
                // The ImageView keeps this level and applies it to the drawable set on the next
                // line.
                gradeIcon.setImageLevel(FriendshipDrawable.toLevel(level))
                gradeIcon.setImageDrawable(FriendshipDrawable.create(itemView.context))
            } else {
                gradeIcon.visibility = View.GONE
            }
            // Every bind creates a new adapter for this friend's activities and passes pageId on
            // to it.
            joinedTopicList.adapter = FriendsJoinedTopicsAdapter(it.activities, pageId)
            // This uses a different check from the uid comparison above, so the grade icon and the
            // self label are decided separately.
            selfLabel.visibility = if (UserSession.isCurrentAccount(it.publisher)) View.VISIBLE else View.GONE
        }
        // The last row hides its divider, even when friendsTopic is null.
        divider.visibility = if (isLast) View.GONE else View.VISIBLE
        // Nested scrolling is off, so the inner list does not scroll on its own inside the outer
        // list.
        joinedTopicList.isNestedScrollingEnabled = false
    }
}
