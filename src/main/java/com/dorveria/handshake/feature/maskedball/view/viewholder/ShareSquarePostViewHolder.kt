/*
 * Binds a shared post card in chat. bind stores the target URL and fills the time, cover, avatar,
 * title, thumbnail and author views, and the click listeners set up in init act on that stored
 * state later. Tapping contentLayout opens the stored URL in BrowserFragment, and tapping the
 * cover calls onCoverClick, which subclasses may override. Each image loads through ImageLoader
 * with its own options.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.ShareInfo
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.nostra13.universalimageloader.core.ImageLoader

open class ShareSquarePostViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val timeView: TextView? = findViewById(R.id.time_view)
    private val coverView: ImageView? = findViewById(R.id.avatar_view)
    private val contentLayout: ConstraintLayout? = findViewById(R.id.content_layout)
    private val avatarView: ImageView? = findViewById(R.id.share_info_view)
    private val titleView: TextView? = findViewById(R.id.title_view)
    private val thumbView: ImageView? = findViewById(R.id.by_view)
    private val authorView: TextView? = findViewById(R.id.author_view)

    private val coverOptions = BitmapUtils.buildOptions(
        itemView.resources
            .getDimensionPixelSize(R.dimen.sa_avatar_size_small) / 2
    )
    /**
     * Uses the avatar placeholder drawable and half the album_view_age_size dimension.
     */
    private val avatarOptions = BitmapUtils.buildOptions(
        itemView.resources
            .getDimensionPixelOffset(R.dimen.album_view_age_size) / 2,
        ContextCompat.getDrawable(itemView.context, R.drawable.img_avatar_placeholder)
    )

    /**
     * Uses bg_img_failed as its drawable and the full thumb height dimension.
     */
    private val thumbOptions = BitmapUtils.buildOptions(
        itemView.resources.getDimensionPixelOffset(R.dimen.post_recommend_view_item_thumb_height),
        ContextCompat.getDrawable(itemView.context, R.mipmap.bg_img_failed)
    )

    /**
     * Set on each bind and read when contentLayout is clicked. It stays null until bind, so an
     * early tap does nothing.
     */
    private var url: String? = null

    init {
        coverView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                onCoverClick()
            }
        })
        contentLayout?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                url?.also {
                    BrowserFragment.newInstance(it).postShowEvent()
                }
            }
        })
    }

    fun bind(shareInfo: ShareInfo?, coverUrl: String?, showTime: Boolean, msgTime: Long) {
        // A null shareInfo clears the URL, so later taps on the content open nothing.
        url = shareInfo?.targetUrl
        // Shown only when showTime is true and the formatted time is non-empty; otherwise GONE.
        timeView?.also { view ->
            if (showTime) {
                val timeString = DateFormatter.formatChatTime(msgTime)
                view.visibility = if (timeString.isNullOrEmpty()) View.GONE else View.VISIBLE
                view.text = timeString
            } else {
                view.visibility = View.GONE
            }
        }
        ImageLoader.getInstance().displayImage(coverUrl, coverView, coverOptions)
        ImageLoader.getInstance().displayImage(shareInfo?.avatar, avatarView, avatarOptions)
        titleView?.text = shareInfo?.title
        ImageLoader.getInstance().displayImage(shareInfo?.thumbUrl, thumbView, thumbOptions)
        authorView?.text = shareInfo?.description
    }

    /**
     * Empty hook: a cover tap does nothing unless a subclass overrides it.
     */
    protected open fun onCoverClick() {

    }
}
