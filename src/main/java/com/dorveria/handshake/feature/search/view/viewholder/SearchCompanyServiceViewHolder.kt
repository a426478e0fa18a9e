/*
 * Row for a company service entry that shows only a logo. Image options are built once in init and
 * reused by every bindService call. They give rounded corners with a radius from dimen_size_3, a
 * background color for the loading, empty and failed states, and memory plus disk caching.
 * bindService loads the item's imageUrl into the logo view.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.mentorboardv1.model.BoardItem2
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class SearchCompanyServiceViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val logoView: ImageView? = itemView.findViewById(R.id.logo_view)
    private val displayOptions: DisplayImageOptions

    init {
        val options = DisplayImageOptions.Builder()
        val radius = itemView.resources.getDimensionPixelSize(R.dimen.dimen_size_3)
        options.displayer(com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(radius))
        options.showImageOnLoading(R.color.image_view_default_bg_color)
        options.showImageForEmptyUri(R.color.image_view_default_bg_color)
        options.showImageOnFail(R.color.image_view_default_bg_color)
        options.cacheInMemory(true)
        options.cacheOnDisk(true)
        displayOptions = options.build()
    }

    fun bindService(item: BoardItem2?, title: String?, subtitle: String?) {
        logoView?.let {
            // A null item yields a null URL, which the loader treats as empty and answers with the
            // background color placeholder.
            ImageLoader.getInstance().displayImage(item?.imageUrl, it, displayOptions)
        }
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, v: View?) {

            }
        })
    }
}
