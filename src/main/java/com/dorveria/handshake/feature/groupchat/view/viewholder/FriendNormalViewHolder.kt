/*
 * Binds one selectable friend row: a round avatar, a name with any matches of remark colored, a
 * friendship level icon, an optional description line and a selected or unselected badge. A tap
 * posts a FriendSelection on the RxBus. bind must run for every row it shows. It sets each view in
 * both branches and replaces the click listener, so a reused row keeps nothing from its last
 * friend. The posted friend and flipped state always come from the latest bind.
 */
package com.dorveria.handshake.feature.groupchat.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.HtmlColorizer
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.drawable.FriendshipDrawable
import com.dorveria.handshake.groupchat.model.FriendSelection
import com.dorveria.handshake.model5.CloseFeedback
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

/**
 * Friend row in the selection list. The pageId is fixed at construction and is what a click
 * reports, so binding different data later never changes it.
 */
class FriendNormalViewHolder(itemView: View, pageId: Int) : BaseViewHolder(itemView) {

    private val pageId: Int

    private val maskView: View?

    private val avatarView: ImageView?

    private val nameView: TextView?

    private val levelIcon: ImageView?

    private val remarkView: TextView?

    private val badgeView: ImageView?

    private val displayOptions: DisplayImageOptions = DisplayImageOptions.Builder()
        .displayer(
            RoundedBitmapDisplayer(
                itemView.resources.getDimensionPixelSize(R.dimen.size_55) / 2
            )
        )
        .showImageOnLoading(R.drawable.default_avatar)
        .showImageForEmptyUri(R.drawable.default_avatar)
        .showImageOnFail(R.drawable.default_avatar)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build()

    /**
     * Each findView result may be null, so every later use goes through ?. and a layout missing a
     * view simply skips that part. The level icon is made visible once here, and bind never hides
     * it.
     */
    init {
        this.pageId = pageId
        maskView = findView<View>(R.id.mask_container_view)
        avatarView = findView<ImageView>(R.id.iv_avatar)
        nameView = findView<TextView>(R.id.tv_name)
        levelIcon = findView<ImageView>(R.id.iv_level)
        remarkView = findView<TextView>(R.id.tv_remark)
        badgeView = findView<ImageView>(R.id.iv_badge)
        levelIcon?.visibility = View.VISIBLE
    }

    /**
     * friend may be null. In that case the avatar falls back to the default image, the level index
     * becomes 0 and taps do nothing.
     */
    fun bind(
        friend: CloseFeedback?,
        isSelected: Boolean,
        remark: String?,
        isMasked: Boolean
    ) {
        maskView?.visibility = if (isMasked) View.GONE else View.VISIBLE
        avatarView?.let {
            ImageLoader.getInstance().displayImage(friend?.toUser?.avatar, it, displayOptions)
        }
        // A non-empty toUserRemarkName wins over the nickname. A null or empty one falls back to
        // toUser.nickname.
        val normalName: String? =
            if (friend?.toUserRemarkName.isNullOrEmpty()) {
                friend?.toUser?.nickname
            } else {
                friend?.toUserRemarkName
            }
        nameView?.let {
            // Every occurrence of remark in the name becomes colored HTML before it is parsed into
            // a Spanned. For example, name "Anna" with remark "nn" gives "A", then orange "nn",
            // then "a". The match is case-sensitive because it uses plain String.replace.
            it.text = if (!remark.isNullOrEmpty()) {
                HtmlColorizer.toSpanned(
                    normalName?.replace(
                        remark ?: "",
                        HtmlFormat.getHtmlString(
                            it.context,
                            remark ?: "",
                            R.color.main_theme_orange
                        )
                    )
                )
            } else {
                normalName
            }
        }
        levelIcon?.let {
            // The grade is doubled and converted to Int, so a grade of 3 gives index 6. A null
            // friend or grade gives 0.
            val index = friend?.closeGrade?.times(2)?.toInt() ?: 0
            // ImageView keeps its level and applies it to any drawable set later, so setting the
            // level before the drawable still takes effect.
            it.setImageLevel(FriendshipDrawable.toLevel(index))
            it.setImageDrawable(FriendshipDrawable.create(itemView.context))
        }
        val mask: String? = friend?.toUser?.description
        remarkView?.let {
            // The description line is hidden when it is null or empty, so empty rows take no
            // space.
            it.visibility = if (mask.isNullOrEmpty()) View.GONE else View.VISIBLE
            it.text = mask
        }
        badgeView?.setImageResource(
            if (isSelected) R.drawable.msg_badge_on else R.drawable.msg_badge_off
        )
        // A new listener is attached on each bind, capturing this bind's friend and isSelected.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                if (friend == null) return
                // It posts the opposite of the current state, so the receiver toggles the friend
                // in or out of the selection.
                RxBus.post(
                    FriendSelection(
                        this@FriendNormalViewHolder.pageId,
                        friend,
                        !isSelected
                    )
                )
            }
        })
    }
}
