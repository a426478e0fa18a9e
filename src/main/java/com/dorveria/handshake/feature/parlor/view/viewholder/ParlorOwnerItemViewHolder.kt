/*
 * Binds an admin account to a list row: a round avatar loaded through Universal Image Loader, the
 * nickname, and a click that opens the account's profile page in a BrowserFragment. Display
 * options are built once per holder, and each updateView call replaces the row's click listener,
 * so a rebound row never keeps an earlier account's click.
 */
package com.dorveria.handshake.feature.parlor.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.analytics.bundle.UrlParams
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.model4.AdminAccount
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class ParlorOwnerItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val avatarView: ImageView? = findView(R.id.avatar_view) as ImageView?
    private val nameView: TextView? = findView(R.id.name_view) as TextView?
    private val displayOptions: DisplayImageOptions = let {
        val builder = DisplayImageOptions.Builder()
        // Corner radius is half the avatar diameter dimension, so a square avatar draws as a
        // circle; a diameter of 80 px gives a radius of 40.
        builder.displayer(RoundedBitmapDisplayer(
                itemView.resources.getDimensionPixelSize(R.dimen.gk_avatar_diameter_4_0x) / 2
        ))
        // One default avatar covers loading, a null or empty URL, and a failed load.
        builder.showImageOnLoading(R.drawable.user_default_avatar)
        builder.showImageForEmptyUri(R.drawable.user_default_avatar)
        builder.showImageOnFail(R.drawable.user_default_avatar)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        builder.build()
    }

    fun updateView(adminAccount: AdminAccount?) {
        avatarView?.let {
            ImageLoader.getInstance().displayImage(adminAccount?.avatar, it, displayOptions)
        }
        nameView?.text = adminAccount?.nickname
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View) {
                val userId = adminAccount?.userId
                // The click does nothing unless the user id is non-null and non-empty, and the !!
                // below depends on this check.
                if (userId.isNullOrEmpty().not()) {
                    // Tracking parameters are added with "parlor" as the source before the profile
                    // page is shown.
                    val url = UrlParams.appendTrackingParams(ActivityUrls.profileUrl(userId!!), "parlor", null)
                    BrowserFragment.newInstance(url).postShowEvent()
                }
            }
        })
    }

}
