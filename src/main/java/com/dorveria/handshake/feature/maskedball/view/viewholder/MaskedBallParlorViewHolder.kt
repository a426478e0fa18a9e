/*
 * Fills a parlor header from an owner account and statistics: avatar, nickname, subtitle and fan,
 * like, comment and share counts. A null item or null parts set every text to null and the avatar
 * URL to null, clearing stale values in recycled views. Tapping the owner view opens the owner's
 * profile page in the in-app browser.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.AdminAccount
import com.dorveria.handshake.model4.ParlorStatics
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment

class MaskedBallParlorViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val avatarView: ImageView? = findViewById<ImageView>(R.id.avatar_view)
    private val nameView: TextView? = findViewById<TextView>(R.id.name_view)
    private val ownerView: TextView? = findViewById<TextView>(R.id.owner_view)
    private val subtitleView: TextView? = findViewById<TextView>(R.id.subtitle_view)
    private val fanCountView: TextView? = findViewById<TextView>(R.id.fan_count_view)
    private val likeCountView: TextView? = findViewById<TextView>(R.id.like_count_view)
    private val commentCountView: TextView? = findViewById<TextView>(R.id.comment_count_view)
    private val shareCountView: TextView? = findViewById<TextView>(R.id.share_count_view)
    /**
     * Passes half the avatar size dimension to the image options, built once per holder and reused
     * for every bind.
     */
    private val imageOptions = BitmapUtils.buildOptions(itemView.resources.getDimensionPixelOffset(R.dimen.user_profile_avatar_size) / 2)

    fun updateView(item: ParlorItem?) {
        val owner = item?.owner
        val stats = item?.stats

        ImageLoader.getInstance().displayImage(owner?.avatarUrl, avatarView, imageOptions)
        nameView?.text = owner?.nickname
        // A new listener is set on each bind, capturing this bind's owner, so taps never use a
        // previous row's account.
        ownerView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                // With no owner id, the tap is ignored.
                owner?.id?.let { id ->
                    BrowserFragment.newInstance(ActivityUrls.profileUrl(id, "chat_detail_owner")).postShowEvent()
                }
            }
        })
        subtitleView?.text = item?.subtitle
        // Counts are shown as raw numbers with no formatting; a null stat leaves the view empty.
        fanCountView?.text = stats?.fanCount?.toString()
        likeCountView?.text = stats?.likeCount?.toString()
        commentCountView?.text = stats?.commentCount?.toString()
        shareCountView?.text = stats?.shareCount?.toString()
    }

    class ParlorItem(val owner: AdminAccount?, val stats: ParlorStatics?, val subtitle: String?)
}
