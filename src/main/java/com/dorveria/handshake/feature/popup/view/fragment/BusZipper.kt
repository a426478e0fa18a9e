/*
 * Packs the three results of the bus, member and captain requests into one triple for
 * Observable.zip in PopupChatFragment. Nulls pass through unchanged, and the caller reads them
 * back as first, second and third.
 */
package com.dorveria.handshake.feature.popup.view.fragment

import com.dorveria.handshake.popup.model.PopupChatBus
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.api.model.MatchCandidate
import com.dorveria.handshake.boards.model.CaptainItem
import rx.functions.Func3

internal object BusZipper : Func3<PopupChatBus?, List<MatchCandidate>?, List<CaptainItem>?, Triple<PopupChatBus?, List<MatchCandidate>?, List<CaptainItem>?>> {
    override fun call(
            bus: PopupChatBus?,
            members: List<MatchCandidate>?,
            captains: List<CaptainItem>?
    ): Triple<PopupChatBus?, List<MatchCandidate>?, List<CaptainItem>?> {
        return Triple(bus, members, captains)
    }
}
