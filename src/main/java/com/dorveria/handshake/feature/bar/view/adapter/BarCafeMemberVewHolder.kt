/*
 * Binds a cafe visit to an avatar row and, on click, posts a ViewerEntry on RxBus for the bound
 * user. bind stores the userId that the click listener reads later, so a click before any bind, or
 * on a visit without a userId, posts nothing.
 */
package com.dorveria.handshake.feature.bar.view.adapter

import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.CafeVisit
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.bar.view.helper.ViewerEntry
import com.dorveria.handshake.feature.bar.view.widget.BarAvatarView

class BarCafeMemberVewHolder(
    itemView: View,
    private val pageId: Int
) : BarCafeBaseViewHolder(itemView) {

    private var userId: String? = null

    private var avatar: BarAvatarView? = null

    init {
        avatar = itemView.findViewById(R.id.avatar)

        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View?) {
                userId?.let {
                    // pageId is passed on with the id so the viewer gets the page this adapter
                    // was built with.
                    RxBus.post(ViewerEntry(pageId, it))
                }
            }
        })
    }

    override fun bind(cafeVisit: CafeVisit?) {
        // Kept so the click listener, created once in init, reads the userId of the most recently
        // bound visit.
        userId = cafeVisit?.userId
        setAvatar(cafeVisit?.getAvatarUrl())
        setGender(cafeVisit?.getGender())
    }

    override fun setAvatar(url: String?) {
        avatar?.setAvatar(url)
    }

    override fun setGender(gender: Int?) {
        avatar?.setGender(gender)
    }
}
