package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.view.View
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.studyroom.helper.SeatIdHolder

class SRMemberPlaceHolderViewHolder(view: View, pageId: Int) : BaseViewHolder(view) {

    init {
        // Tapping an empty seat posts the page id on the bus for any subscriber.
        view.setOnClickListener {
            RxBus.post(SeatIdHolder(pageId))
        }
    }

}
