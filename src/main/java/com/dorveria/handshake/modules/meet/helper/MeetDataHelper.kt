package com.dorveria.handshake.modules.meet.helper

import com.dorveria.handshake.meetapi.model.Meet

/**
 * The data the meet detail page holds for its meet; kept as JSON across state saves.
 */
class MeetDataHelper {
    var meet: Meet? = null
}
