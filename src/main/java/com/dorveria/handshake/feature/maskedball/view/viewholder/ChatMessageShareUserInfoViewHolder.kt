/*
 * Binds a chat message that shares another user's card: date row, sender avatar, the shared user's
 * avatar, nickname and kindness level. The views are non-null findViewById results, so the layout
 * must contain every id or construction throws. updateView sets all text and images and replaces
 * both click handlers on each call. A content tap opens the shared user's profile by userId, while
 * an avatar tap opens the sender's profile by userName or, for a MaskedBallUserCardViewHolder, the
 * basic-info editor.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.UserBrief
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment
import com.dorveria.handshake.analytics.bundle.UrlParams as UrlSourceHelper
import com.dorveria.handshake.square.model.ActivityUrls
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

open class ChatMessageShareUserInfoViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val dateView: TextView = itemView.findViewById(R.id.text_view_date)
    private val avatarView: ImageView = itemView.findViewById(R.id.image_view_avatar)
    private val shareAvatarView: ImageView = itemView.findViewById(R.id.mblhv_share_user_avatar_image)
    private val nicknameView: TextView = itemView.findViewById(R.id.mblhv_share_user_nike_text)
    private val kindnessView: TextView = itemView.findViewById(R.id.mblhv_share_user_kindness_text)
    private val contentLayout: ConstraintLayout = itemView.findViewById(R.id.constrain_layout_content)

    private val avatarOptions: DisplayImageOptions
    private val coverOptions: DisplayImageOptions

    /**
     * The shared-user avatar uses the full avatar_cell_width as its corner radius, while the
     * sender avatar uses half of avatar_image_width.
     */
    init {
        // Round avatar with the default avatar image as placeholder
        avatarOptions = DisplayImageOptions.Builder()
            .displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.avatar_image_width) / 2))
            .showImageOnLoading(R.drawable.img_default_avatar)
            .showImageForEmptyUri(R.drawable.img_default_avatar)
            .showImageOnFail(R.drawable.img_default_avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build()

        // Shared user's avatar with a plain color as placeholder
        coverOptions = DisplayImageOptions.Builder()
            .displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.avatar_cell_width)))
            .showImageOnLoading(getDrawable(R.color.avatar_background))
            .showImageForEmptyUri(getDrawable(R.color.avatar_background))
            .showImageOnFail(getDrawable(R.color.avatar_background))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build()
    }

    /**
     * The ?. yields null when there is no context, which leaves the shared-avatar placeholders
     * without a drawable.
     */
    private fun getDrawable(resId: Int): Drawable? {
        return itemView.context?.run {
            ContextCompat.getDrawable(this, resId)
        }
    }

    fun updateView(chatMessageUserCardInfo: UserBrief, avatarUrl: String?,
                   userName: String? = null, isRelativeChat: Boolean, timeStamp: Long) {
        // The date row shows only in relative chats, and hides itself when DateFormatter returns
        // null or empty.
        dateView.run {
            if (isRelativeChat) {
                val date = DateFormatter.formatChatTime(timeStamp)
                visibility = if (!date.isNullOrEmpty()) View.VISIBLE else View.GONE
                text = date
            } else {
                visibility = View.GONE
            }
        }
        ImageLoader.getInstance().displayImage(avatarUrl, avatarView, avatarOptions)
        // The shared user's avatar uses coverOptions, so a missing or failed URL shows the plain
        // colour placeholder.
        ImageLoader.getInstance().displayImage(chatMessageUserCardInfo.avatar, shareAvatarView, coverOptions)
        nicknameView.text = chatMessageUserCardInfo.nickname
        // A fixed text prefix is followed directly by the level value.
        kindnessView.text = "喵级${chatMessageUserCardInfo.kindnessLevel}"
        setAvatarClickListener(userName)

        contentLayout.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // Does nothing when userId is null or empty; otherwise it opens that user's
                // profile in BrowserFragment with "direct_message" tracking parameters.
                if (chatMessageUserCardInfo.userId.isNullOrEmpty()) {
                } else {
                    BrowserFragment.newInstance(
                            UrlSourceHelper.appendTrackingParams(
                                    ActivityUrls.profileUrl(chatMessageUserCardInfo.userId), "direct_message", null))
                            .postShowEvent()
                }
            }
        })
    }

    private fun setAvatarClickListener(userName: String?) {
        avatarView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // The runtime class decides: a MaskedBallUserCardViewHolder always opens the
                // basic-info editor, and other holders open the sender's profile only when
                // userName is non-empty.
                if (this@ChatMessageShareUserInfoViewHolder is MaskedBallUserCardViewHolder) {
                    EditBasicInfoFragment.newInstance().postShowEvent()
                } else {
                    if (userName.isNullOrEmpty()) {
                    } else {
                        BrowserFragment.newInstance(
                                UrlSourceHelper.appendTrackingParams(ActivityUrls.profileUrl(userName), "direct_message", null))
                                .postShowEvent()
                    }
                }
            }
        })
    }
}
