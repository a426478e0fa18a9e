package com.dorveria.handshake.feature.weibo

/** Outcome of one share, posted on the bus: result is 0 success, 1 cancel, 2 fail. */
class ShareRecord(val type: Int, val platform: String) {
    var result: Int = 0
}
