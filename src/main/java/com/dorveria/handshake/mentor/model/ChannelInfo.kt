package com.dorveria.handshake.mentor.model

import com.dorveria.handshake.network.model.ShareWebpageData

/**
 * source may be null; position and channel are always set.
 */
class ChannelInfo(val position: Int, val channel:String, val source: ShareWebpageData?) {
    /** The page the share dialog was opened for; position holds its id. */
    val fragmentId: Int
        get() = position
    val objectId: Int
        get() = position
    val title: String?
        get() = source?.getTitle()
}
