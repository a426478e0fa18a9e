/*
 * Base for chat rows that show an avatar. The constructor builds the image-loader options once per
 * holder and routes avatar taps to the overridable onAvatarClick. Subclasses call loadAvatar from
 * their own bind and read pageId, self and scene.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

/**
 * 消息列表 Item 中的 头像 ViewHolder
 */
abstract class AbsMsgAvatarViewHolder(
        itemView: View,
        protected val pageId: Int,
        protected val self: Boolean,
        protected val scene: String? = null) : BaseViewHolder(itemView) {
    private val mFrameView: ImageView? = findView(R.id.iv_avatar_frame) as ImageView?
    private val mAvatarView: ImageView? = findView(R.id.iv_avatar) as ImageView?
    private val mDisplayOptions: DisplayImageOptions

    init {
        // 构造 option
        val builder = DisplayImageOptions.Builder()
        // A radius of half the avatar size makes a square avatar fully round; the default avatar
        // covers the loading, empty-URL and failure cases.
        builder.displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.msg_avatar_size) / 2))
        builder.showImageOnLoading(R.drawable.ic_default_avatar)
        builder.showImageForEmptyUri(R.drawable.ic_default_avatar)
        builder.showImageOnFail(R.drawable.ic_default_avatar)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        mDisplayOptions = builder.build()
        // Clears whatever background the layout gives the frame.
        mFrameView?.background = null
        mAvatarView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(where: Int, v: View) {
                onAvatarClick()
            }
        })
    }

    /**
     * 加载头像到 mAvatarView
     */
    protected fun loadAvatar(avatar: String?) {
        // Does nothing for layouts without iv_avatar; a null avatar shows the default image
        // through showImageForEmptyUri.
        if (mAvatarView != null) {
            ImageLoader.getInstance().displayImage(avatar, mAvatarView, mDisplayOptions)
        }
    }

    /**
     * 点击头像
     */
    open fun onAvatarClick() {

    }
}
