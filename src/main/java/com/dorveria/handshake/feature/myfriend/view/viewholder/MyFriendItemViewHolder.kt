/*
 * Binds one friend row: avatar, display name with an optional highlighted substring, friendship
 * level icon and divider. Its two click actions open a delete or blacklist menu, or the chat
 * detail screen. The category given to the constructor is passed unchanged to
 * DeleteBlacklistDialog. updateView returns early on a null item and otherwise replaces both
 * listeners on each bind.
 */
package com.dorveria.handshake.feature.myfriend.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.HtmlColorizer
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.drawable.FriendshipDrawable
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment
import com.dorveria.handshake.model5.CloseFeedback
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.feature.useraction.DeleteBlacklistDialog

class MyFriendItemViewHolder(
    itemView: View,
    private val category: Int?
) : BaseViewHolder(itemView) {
    private val avatarImage = findView<ImageView>(R.id.avatar_image)
    private val nameText = findView<TextView>(R.id.name_text)
    private val levelIcon = findView<ImageView>(R.id.friendship_icon)
    private val actionButton = findView<ImageView>(R.id.action_button)
    private val divider = findView<View>(R.id.divider)
    private val imageOptions: DisplayImageOptions

    /**
     * Avatar options use half the squarePadding dimension, with the default avatar as the
     * placeholder drawable.
     */
    init {
        val imageSize = itemView.resources
                .getDimensionPixelOffset(R.dimen.squarePadding) / 2
        imageOptions = BitmapUtils.buildOptions(
                imageSize,
                ContextCompat.getDrawable(itemView.context, R.drawable.avatar_default)
        )
        // Made visible once here; updateView never hides it.
        levelIcon?.visibility=View.VISIBLE
    }

    fun updateView(item: CloseFeedback?, showDivider: Boolean, maskedName : String?) {
        if (null == item) {
            return
        }
        ImageLoader.getInstance().displayImage(item.toUser.avatarUrl, avatarImage, imageOptions)
        // A non-empty remark name wins over the user's nickname.
        val name: String? =
            if (!item.toUserRemarkName.isNullOrEmpty()) item.toUserRemarkName else item.toUser?.nickName
        nameText?.apply {
            // When maskedName is non-empty, every exact occurrence of it in the name is swapped
            // for an HTML string colored with R.color.accent, and the result is turned into a
            // Spanned. For example, name "Ann Lee" with maskedName "Lee" colors only "Lee".
            text =
                if (maskedName.isNullOrEmpty()) name else HtmlColorizer.toSpanned(
                    name?.replace(
                        maskedName,
                        HtmlFormat.getHtmlString(
                            context,
                            maskedName,
                            R.color.accent
                        )
                    )
                )
        }
        levelIcon?.let {
            // closeGrade is doubled and truncated: 2.7 gives 5, and null gives 0. ImageView keeps
            // the level set first and applies it to the drawable set on the next line.
            val hashCode = (2 * (item.closeGrade ?: 0f)).toInt()
            it.setImageLevel(FriendshipDrawable.toLevel(hashCode))
            it.setImageDrawable(FriendshipDrawable.create(itemView.context))
        }
        divider?.visibility = if(showDivider) View.VISIBLE else View.GONE
        // The menu opens only when toUser has a non-null userId, and it is anchored to the action
        // button.
        actionButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(count: Int, view: View) {
                val userId = item.toUser?.userId
                if (null != userId) {
                    DeleteBlacklistDialog(
                        category,
                        userId,
                        itemView.context
                    ).show(actionButton, options = DeleteBlacklistDialog.menuItems)
                }
            }
        })
        // Opens the chat screen with both the user ID and the easemobId of toUser.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(count: Int, view: View) {
                ChatDetailFragment.openChatDetail(itemView.context, item.toUser.userId, item.toUser.easemobId)
            }
        })
    }
}
