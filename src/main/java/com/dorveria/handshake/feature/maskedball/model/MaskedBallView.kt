/*
 * Contract for a page that reports its list state and can refresh.
 */
package com.dorveria.handshake.feature.maskedball.model

import com.dorveria.handshake.common.model.bus.ListMarker

interface MaskedBallView {
    fun getPageState(): ListMarker

    fun refresh()
}
