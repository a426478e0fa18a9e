package com.dorveria.handshake.feature.search.view.viewholder

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.board.model.BoardItem2
import f.f.a.b.c_2
import f.f.a.b.d_2

class SearchCompanyServiceViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val logoView: ImageView? = itemView.findViewById(R.id.logo_view)
    private val displayOptions: c_2

    /**
     * Built once per holder and reused on every bind. The radius is dimen_size_3 in pixels, and
     * one background colour goes to three of the setters.
     */
    init {
        val options = c_2.b()
        val radius = itemView.resources.getDimensionPixelSize(R.dimen.dimen_size_3)
        options.a(f.f.a.b.l.b(radius))
        options.c(R.color.image_view_default_bg_color)
        options.a(R.color.image_view_default_bg_color)
        options.b(R.color.image_view_default_bg_color)
        options.a(true)
        options.b(true)
        displayOptions = options.a()
    }

    fun bindService(item: BoardItem2?, title: String?, subtitle: String?) {
        logoView?.let {
            // A null item passes a null image URL.
            d_2.c().a(item?.imageUrl, it, displayOptions)
        }
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, v: View?) {

            }
        })
    }
}
