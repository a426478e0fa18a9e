/*
 * Shows a video's cover image from the TopMedia passed to updateView and opens a video player when
 * the row is tapped.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.model.TopMedia
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.player.fragment.VideoPlayerFragment
import com.nostra13.universalimageloader.core.ImageLoader

/**
 *用于展示视频
 */

class GuestApplicationVideoViewHolder(itemView: View): BaseViewHolder(itemView) {
    private val coverImage : ImageView = itemView.findViewById(R.id.cover_image)

    /**
     * Built once per holder from the row's context, with a drawable taken from a color resource.
     */
    private val imageOptions = BitmapUtils.buildOptions(0, ContextCompat.getDrawable(itemView.context, R.color.division_dark_gray))

    fun updateView(media: TopMedia?){
        // The listener is reset on each bind and captures that bind's media; a null media or an
        // empty video URL makes the tap do nothing.
        itemView.setOnClickListener(object : GKOnClickListener(){
            override fun onViewClicked(position: Int, view: View?) {
                media?.let {
                    if (!it.video.isNullOrEmpty()){
                        VideoPlayerFragment.newInstance(it.video).postShowEvent()
                    }
                }
            }
        })
        ImageLoader.getInstance().displayImage(media?.pic, coverImage, imageOptions)
    }

}
