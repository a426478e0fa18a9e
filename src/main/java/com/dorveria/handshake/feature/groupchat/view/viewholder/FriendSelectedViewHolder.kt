/*
 * Shows a round avatar for a friend who is already in the selection, with an optional spacer
 * before it. A tap posts a FriendSelection that removes that friend. bind sets the spacer, the
 * image and a fresh click listener on every call, so a reused view always reports the friend it
 * last bound.
 */
package com.dorveria.handshake.feature.groupchat.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.Space
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.groupchat.model.FriendSelection
import com.dorveria.handshake.model5.CloseFeedback
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

/**
 * Avatar for a friend who is already selected. A tap always posts false, with the pageId fixed
 * at construction.
 */
class FriendSelectedViewHolder(itemView: View, pageId: Int) : BaseViewHolder(itemView) {

    private val pageId: Int

    /**
     * The spacer is shown or collapsed by bind's showSpace flag.
     */
    private val spaceView: Space?

    private val avatarView: ImageView?

    private val displayOptions: DisplayImageOptions = DisplayImageOptions.Builder()
        .displayer(
            RoundedBitmapDisplayer(
                itemView.resources.getDimensionPixelSize(R.dimen.size_56) / 2
            )
        )
        .showImageOnLoading(R.drawable.default_avatar)
        .showImageForEmptyUri(R.drawable.default_avatar)
        .showImageOnFail(R.drawable.default_avatar)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build()

    init {
        this.pageId = pageId
        spaceView = findView<Space>(R.id.space)
        avatarView = findView<ImageView>(R.id.iv_avatar)
    }

    /**
     * friend is non-null here, so the tap handler posts without a null check, unlike the normal
     * row.
     */
    fun bind(friend: CloseFeedback, showSpace: Boolean) {
        spaceView?.visibility = if (showSpace) View.VISIBLE else View.GONE
        avatarView?.let {
            ImageLoader.getInstance().displayImage(friend.toUser?.avatar, it, displayOptions)
        }
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                RxBus.post(
                    FriendSelection(
                        this@FriendSelectedViewHolder.pageId,
                        friend,
                        false
                    )
                )
            }
        })
    }
}
