/*
 * Shows one help-center entry: its title, an arrow icon only when the entry has children, and a
 * tap that builds UseHelpChildFragment from the title and link and posts its show event.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.me.view.fragment.UseHelpChildFragment

class UserHelpChildItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val titleView: TextView? = itemView.findViewById(R.id.title_text_view)
    private val iconView: ImageView? = itemView.findViewById(R.id.arrow_icon_image_view)

    fun updateView(title: String?, link: String?, hasChild: Boolean) {
        if (hasChild) {
            iconView?.visibility = View.VISIBLE
        } else {
            iconView?.visibility = View.GONE
        }

        titleView?.text = title

        // The listener is replaced on every updateView, so a recycled row opens the latest title
        // and link, passing them through even when null.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                UseHelpChildFragment
                    .newInstance(title, link)
                    .postShowEvent()
            }
        })

    }
}
