/*
 * Binds one wanted-title row: an icon loaded through Universal Image Loader, plus the card name. A
 * shared options object, built once per holder, rounds the corners and shows a placeholder while
 * loading, for an empty URI and on failure. It caches in memory and on disk. Tapping the row opens
 * the same AllJournalListFragment entry as the section's add and edit links.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model4.UserCard
import com.dorveria.handshake.journal.list.AllJournalListFragment

class PersonalCenterWantedTitlesListItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.image_view_wanted_title)
    private val titleView: TextView = itemView.findViewById(R.id.text_view_wanted_title_name)

    /**
     * The corner radius is read in pixels from R.dimen.radius_normal at construction.
     * considerExifParams makes the loader apply the image's EXIF orientation.
     */
    private val imageOptions: com.nostra13.universalimageloader.core.DisplayImageOptions = com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().apply {
        displayer(com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.radius_normal)))
        showImageOnLoading(R.drawable.placeholder_image)
        showImageForEmptyUri(R.drawable.placeholder_image)
        showImageOnFail(R.drawable.placeholder_image)
        cacheInMemory(true)
        cacheOnDisk(true)
        considerExifParams(true)
    }.build()

    fun updateView(userCard: UserCard?) {
        val icon = userCard?.getIcon()
        // A null card, a null icon and an empty icon all land here. Any pending display is
        // cancelled first, so a load started for a previous item cannot later overwrite the plain
        // placeholder color.
        if(icon.isNullOrEmpty()){
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(imageView)
            imageView.setImageResource(R.color.wanted_title_image_placeholder)
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(icon, imageView, imageOptions)
        }
        // A null card sets null text, which TextView shows as empty.
        titleView.text = userCard?.getName()


        itemView.setOnClickListener(object : GKOnClickListener(){
            override fun onViewClicked(buttonId: Int, target: View?) {
                AllJournalListFragment.newInstance("my_personal_center_wanttalk_topic").postShowEvent()
            }

        })


    }

}
