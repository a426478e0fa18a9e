/*
 * Binds one CupidConfig to an application row showing its avatar, name and description. The image
 * options are built once per holder through BitmapUtils, from half the cupid avatar size and the
 * default avatar drawable. A null config clears the name and description and passes a null URI to
 * the loader.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.boards.model.CupidConfig
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class CupidApplicationViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val options: DisplayImageOptions

    private val avatarView: ImageView = itemView.findViewById(R.id.image_application_cupid_avatar)
    private val nameView: TextView = itemView.findViewById(R.id.text_application_cupid_name)
    private val descriptionView: TextView = itemView.findViewById(R.id.text_application_cupid_description)

    init {
        // Integer division, so an 80px dimension gives 40.
        val defaultSize = itemView.resources.getDimensionPixelSize(R.dimen.cupid_avatar_size) / 2

        // getDrawable returns a nullable drawable, and it is passed on as it is.
        options = ContextCompat.getDrawable(itemView.context, R.drawable.image_default_avatar)
            .run {  BitmapUtils.buildOptions(defaultSize, this) }
    }

    fun bind(cupidConfig: CupidConfig?) {

        ImageLoader.getInstance().displayImage(cupidConfig?.avatar, avatarView, options)
        nameView.text = cupidConfig?.name
        descriptionView.text = cupidConfig?.description

    }
}
