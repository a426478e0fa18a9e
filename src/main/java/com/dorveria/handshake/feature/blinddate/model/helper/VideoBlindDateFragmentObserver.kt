package com.dorveria.handshake.feature.blinddate.model.helper

import com.dorveria.handshake.board.data.BlindDateRoomInfo
import com.dorveria.handshake.board.view.BlindDateFragment2

/**
 * Observer of the blind-date room screen: gives subclasses the room id and room info of the
 * BlindDateFragment2 it observes, or null when it observes another fragment or none.
 */
open class VideoBlindDateFragmentObserver : FdFragmentObserver() {

    protected val roomId: String?
        get() = (fragment as? BlindDateFragment2)?.roomId

    protected val roomInfo: BlindDateRoomInfo?
        get() = (fragment as? BlindDateFragment2)?.roomInfo
}
