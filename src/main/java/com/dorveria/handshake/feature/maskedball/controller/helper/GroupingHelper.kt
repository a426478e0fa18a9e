package com.dorveria.handshake.feature.maskedball.controller.helper

import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag

object GroupingHelper {

    /**
     * Tells the pages showing this application that its grouping is done, so they reload it.
     */
    fun onGroupingDone(applicationId: String?) {
        if (applicationId.isNullOrEmpty()) return
        RxBus.post(PairWithFlag(second = applicationId))
    }
}
