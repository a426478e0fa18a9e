package com.dorveria.handshake.feature.bar.view.adapter

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.CafeVisit

class BarImageViewHolder(itemView: View) : BarCafeBaseViewHolder(itemView) {

    private var imageView: ImageView? = itemView.findViewById(R.id.image_view)

    override fun bind(cafeVisit: CafeVisit?) {
        setAvatar(cafeVisit?.getAvatarUrl())
    }

    // The last path segment of the url is taken as an image resource id
    override fun setAvatar(url: String?) {
        // For "res/12345" this gives "12345", so resource 12345 is set. A non-numeric or null tail
        // leaves the current image unchanged.
        val kind = url?.substringAfterLast("/")
        kind?.toIntOrNull()?.let {
            imageView?.setImageResource(it)
        }
    }

    /**
     * Image rows carry no gender, so this is left empty on purpose.
     */
    override fun setGender(gender: Int?) {

    }
}
