/*
 * Renders the shared parts of a chat message row from another user, for subclasses to call: bind
 * stores the sender id and loads the avatar through the image loader, and bindTime shows or hides
 * the timestamp. The avatar click listener is attached once at construction and reads targetId at
 * click time, so it opens the profile of whoever was bound last. Before any bind, or with a null
 * id, a click does nothing.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.analytics.bundle.UrlParams
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.square.model.ActivityUrls
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

open class FriendMessageViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val timeView: TextView? =
        findView(R.id.tvTime) as TextView?
    private val imageView: ImageView? =
        findView(R.id.imgAvatar) as ImageView?

    protected var targetId: String? = null
        private set
    /**
     * Built once per holder from half the large avatar height in pixels, so a 96px dimension
     * passes 48.
     */
    private val displayOptions: DisplayImageOptions =
        BitmapUtils.buildOptions(
            itemView.resources.getDimensionPixelSize(R.dimen.rippleback_avatar_large_height)
                    / 2
        )

    init {
        imageView?.setOnClickListener(object : GKOnClickListener() {

            override fun onViewClicked(viewId: Int, view: View) {
                this@FriendMessageViewHolder.targetId?.let {
                    // Tracking parameters marking a direct message are appended to the profile URL
                    // before the browser fragment is posted for display.
                    BrowserFragment.newInstance(UrlParams.appendTrackingParams(ActivityUrls.profileUrl(it), "direct_message", null)).postShowEvent()
                }
            }
        })
    }

    protected fun bind(targetId: String?, avatarUrl: String?) {
        this.targetId = targetId
        ImageLoader.getInstance().displayImage(
            avatarUrl,
            imageView,
            displayOptions
        )
    }


    protected fun bindTime(hasTime: Boolean, createdAt: Long) {
        timeView?.let {
            if (hasTime) {
                val text = DateFormatter.formatChatTime(createdAt)
                // Even when a time is wanted, a null or empty formatted string hides the label
                // instead of leaving a blank gap.
                it.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
                it.text = text
            } else {
                it.visibility = View.GONE
            }
        }
    }

}
