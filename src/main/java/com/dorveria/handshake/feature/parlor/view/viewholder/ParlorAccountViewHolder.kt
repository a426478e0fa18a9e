/*
 * Binds one admin account to a row. It shows a round avatar and the name, and on tap opens that
 * account's profile page in a BrowserFragment, with tracking parameters tagged "parlor" added to
 * the URL. The constructor accepts a page id and tracking parameters but keeps neither, so only
 * the view lookups and the image options survive construction.
 */
package com.dorveria.handshake.feature.parlor.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.AdminAccount
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.analytics.bundle.UrlParams
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.tracking.SensorsEventParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class ParlorAccountViewHolder(
    itemView: View,
    pageId: Int,
    saAppViewScreenHelper: SensorsEventParams
) : BaseViewHolder(itemView) {

    private val avatar: ImageView? = findView(R.id.avatar) as ImageView?
    private val nameText: TextView? = findView(R.id.nameText) as TextView?
    private val imageOptions: DisplayImageOptions

    init {
        val builder = DisplayImageOptions.Builder()
        // The radius is half of the avatar radius dimension's pixel value. Only a placeholder
        // image is set, with no EXIF handling.
        builder.displayer(
            RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.message_list_page_avatar_radius) / 2)
        )
        builder.showImageOnLoading(R.drawable.common_default_photo)
        builder.showImageForEmptyUri(R.drawable.common_default_photo)
        builder.showImageOnFail(R.drawable.common_default_photo)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        imageOptions = builder.build()
    }

    /**
     * A null account is accepted: the avatar gets the empty-URL placeholder and the name text is
     * set to null.
     */
    @SuppressLint("")
    fun updateView(account: AdminAccount?) {
        if (avatar != null) {
            ImageLoader.getInstance().displayImage(
                account?.avatarUrl,
                avatar,
                imageOptions
            )
        }
        nameText?.text = account?.name

        // The listener is replaced on every bind and captures this binding's account, so a
        // recycled row opens the profile of the item it now shows.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                val userId = account?.userId
                // A tap does nothing when the account or its userId is null or empty.
                if (!userId.isNullOrEmpty()) {
                    val profileUrl = ActivityUrls.profileUrl(userId)
                    BrowserFragment.newInstance(
                        UrlParams.appendTrackingParams(
                            profileUrl,
                            "parlor",
                            null
                        )
                    ).postShowEvent()
                }
            }
        })
    }
}
