/*
 * Base holder for the user's own chat messages, showing an optional timestamp and the avatar.
 * Tapping the avatar opens the basic-info editing screen through a posted show event. Subclasses
 * call bindTime and loadAvatar from their own bind code.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

open class SelfMessageViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val timeView: TextView? = findViewById(R.id.time_view)
    private val avatarView: ImageView? = findViewById(R.id.avatar_view)
    /**
     * Image options built from half the sa_avatar_size_small dimension.
     */
    private val avatarOptions: DisplayImageOptions = BitmapUtils.buildOptions(
        itemView.resources
            .getDimensionPixelSize(R.dimen.sa_avatar_size_small) / 2
    )

    init {
        avatarView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                EditBasicInfoFragment.factory.create().postShowEvent()
            }
        })

    }

    /**
     * The time view shows only when showTime is true and DateFormatter returns non-empty text.
     * Otherwise it is GONE, so a recycled row never keeps a stale timestamp.
     */
    protected fun bindTime(showTime: Boolean, msgTime: Long) {
        timeView?.also { view ->
            if (showTime) {
                val timeString = DateFormatter.formatChatTime(msgTime)
                view.visibility = if (timeString.isNullOrEmpty()) View.GONE else View.VISIBLE
                view.text = timeString
            } else {
                view.visibility = View.GONE
            }
        }
    }

    protected fun loadAvatar(avatar: String?) {
        ImageLoader.getInstance().displayImage(avatar, avatarView, avatarOptions)
    }
}
