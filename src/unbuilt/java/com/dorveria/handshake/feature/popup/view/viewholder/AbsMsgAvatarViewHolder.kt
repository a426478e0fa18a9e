package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

/**
 * 消息列表 Item 中的 头像 ViewHolder
 */
abstract class AbsMsgAvatarViewHolder(
        itemView: View,
        protected val pageId: Int,
        protected val self: Boolean,
        protected val scene: String? = null) : BaseViewHolder(itemView) {
    /**
     * Both views are nullable so a layout without the frame or avatar view still works; every
     * later use is null-checked.
     */
    private val mFrameView: ImageView? = findView(2131296874) as ImageView?
    private val mAvatarView: ImageView? = findView(2131296871) as ImageView?
    private val mDisplayOptions: g.f.a.b.c

    /**
     * Display options are built once per holder and reused by every loadAvatar call.
     */
    init {
        // 构造 option
        val builder = g.f.a.b.c.b()
        // Half of the dimension is passed in, e.g. 96px gives 48.
        builder.a(g.f.a.b.l.b(itemView.resources.getDimensionPixelSize(2131165457) / 2))
        builder.c(2131231164)
        builder.a(2131231164)
        builder.b(2131231164)
        builder.a(true)
        builder.b(true)
        mDisplayOptions = builder.a()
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
        if (mAvatarView != null) {
            g.f.a.b.d_2.c().a(avatar, mAvatarView, mDisplayOptions)
        }
    }

    /**
     * 点击头像
     */
    open fun onAvatarClick() {

    }
}
