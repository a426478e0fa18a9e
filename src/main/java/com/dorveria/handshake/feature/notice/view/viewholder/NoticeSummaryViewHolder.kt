/*
 * Binds one notice summary row. init looks up six optional child views once and builds one
 * DisplayImageOptions per holder, which draws the avatar rounded with the same placeholder for
 * every missing-image case. updateView fills the unread badge, avatar, sender name, content,
 * formatted time and edit check mark, then attaches a click listener. Views that are absent are
 * skipped through safe calls.
 */
package com.dorveria.handshake.feature.notice.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.format.TimeFormatter
import com.dorveria.handshake.notice.model.NoticeSummary
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class NoticeSummaryViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val badgeView: ImageView?
    private val iconView: ImageView?
    private val labelView: TextView?
    private val titleView: TextView?
    private val subtitleView: TextView?
    private val checkIcon: ImageView?
    private val displayOptions: DisplayImageOptions

    init {
        val v = this.itemView
        badgeView = v.findViewById(R.id.v_notice_item_badge) as ImageView?
        iconView = v.findViewById(R.id.v_notice_item_icon) as ImageView?
        labelView = v.findViewById(R.id.tv_notice_item_label) as TextView?
        titleView = v.findViewById(R.id.tv_notice_item_title) as TextView?
        subtitleView = v.findViewById(R.id.tv_notice_item_subtitle) as TextView?
        checkIcon = v.findViewById(R.id.v_notice_item_check_mark) as ImageView?
        val displayOptionsBuilder = DisplayImageOptions.Builder()
        // The radius is half the icon size, so a square icon becomes a circle; a 40px icon gives
        // radius 20.
        val radius = itemView.resources.getDimensionPixelSize(R.dimen.notice_summary_icon_size) / 2
        displayOptionsBuilder.displayer(RoundedBitmapDisplayer(radius))
        // The same avatar background is shown while loading, for a null or empty URI and on
        // failure.
        displayOptionsBuilder.showImageOnLoading(R.drawable.ic_small_avatar_bg)
        displayOptionsBuilder.showImageForEmptyUri(R.drawable.ic_small_avatar_bg)
        displayOptionsBuilder.showImageOnFail(R.drawable.ic_small_avatar_bg)
        // Memory and disk caching let recycled rows show the avatar again without another
        // download.
        displayOptionsBuilder.cacheInMemory(true)
        displayOptionsBuilder.cacheOnDisk(true)
        displayOptions = displayOptionsBuilder.build()
    }

    /**
     * When data is null nothing is touched, so a recycled holder keeps showing its previous row.
     */
    fun updateView(data: NoticeSummary?, isEditing: Boolean) {
        data?.run {
            // A null unreadCount counts as 0, which hides the badge.
            badgeView?.visibility = if ((unreadCount ?: 0) > 0) View.VISIBLE else View.GONE
            // A null sender or avatar falls back to the empty-URI placeholder.
            iconView?.let { ImageLoader.getInstance().displayImage(sender?.avatar, it, displayOptions) }
            titleView?.text = sender?.nickname
            subtitleView?.text = content
            // dateCreated is parsed as an ISO time with milliseconds before TimeFormatter formats
            // it.
            labelView?.text = TimeFormatter.format(DateUtils.parseIsoTimeWithMillis(dateCreated))
            checkIcon?.visibility = if (isEditing) View.VISIBLE else View.GONE
            // Each bind sets a new listener that replaces the old one; this@run captures the
            // summary bound at that moment.
            itemView.setOnClickListener(object : GKOnClickListener() {
                override fun onGKClick(id: Int, view: View?) {
                    bindItem(this@run)
                }
            })
        }
    }

    private fun bindItem(data: NoticeSummary) {

    }
}
