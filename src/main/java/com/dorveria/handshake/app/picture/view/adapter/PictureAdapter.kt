/*
 * Picture picker grid that reads the caller's list directly rather than a copy. Item count and
 * view types are worked out from pictures on each call, so changes to the list show after
 * refreshItems. Picture rows load the image through Universal Image Loader and post a
 * PictureRemovedEvent on the RxBus when their remove view is tapped. The add tile's click handling
 * lives in SelectPictureViewHolder.
 */
package com.dorveria.handshake.app.picture.view.adapter

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.app.picture.bus.event.PictureRemovedEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.order.view.viewholder.SelectPictureViewHolder
import com.nostra13.universalimageloader.core.ImageLoader
import java.io.File

/**
 * The pictures picked on the page with requestId, each with a remove button, then an add tile
 * while fewer than MAX_COUNT are picked. Both post their events with requestId; the page changes
 * the list it handed in and calls refreshItems.
 */
class PictureAdapter(private val requestId: Int, private val pictures: List<String>?) :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * A null list counts as zero pictures, so only the add tile shows.
     */
    private val pictureCount: Int
        get() = pictures?.size ?: 0

    fun refreshItems() {
        notifyDataSetChanged()
    }

    /**
     * While under MAX_COUNT, the add tile takes one extra position. With 2 pictures there are 3
     * items; with 3 pictures there are 3 items and no add tile.
     */
    override fun getItemCount() = if (pictureCount < MAX_COUNT) pictureCount + 1 else pictureCount

    /**
     * Pictures take positions 0 to pictureCount - 1. The single position after them is the add
     * tile.
     */
    override fun getItemViewType(position: Int) = if (position < pictureCount) TYPE_PICTURE else TYPE_ADD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == TYPE_PICTURE) {
            PictureViewHolder(LayoutUtils.inflate(R.layout.item_question_picture, parent), requestId)
        } else {
            SelectPictureViewHolder(LayoutUtils.inflate(R.layout.item_question_add_picture, parent), requestId)
        }

    /**
     * A PictureViewHolder is bound only at a position below pictureCount, which needs pictures to
     * be non-null with at least one entry.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (holder) {
            is PictureViewHolder -> holder.bind(pictures!![position])
            is SelectPictureViewHolder -> holder.bindClickListener()
        }
    }

    private class PictureViewHolder(view: View, private val requestId: Int) : BaseViewHolder(view) {

        private val imageView = findView<ImageView>(R.id.picture_image)
        private val removeView = findView<View>(R.id.picture_remove)

        fun bind(picture: String) {
            // Picked pictures are local paths or file uris; the loader needs a file uri.
            val file = File(Uri.parse(picture).path ?: picture)
            ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), imageView)
            removeView?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, view: View?) {
                    // The event carries the string as it was in the list, not the file path made
                    // from it, so the page can find the entry in its own list.
                    EventBus.post(PictureRemovedEvent(requestId, picture))
                }
            })
        }
    }

    companion object {
        /**
         * Once this many pictures are picked, the add tile goes away.
         */
        private const val MAX_COUNT = 3
        private const val TYPE_PICTURE = 0
        private const val TYPE_ADD = 1
    }
}
