/*
 * Holds gift request fields; the two-argument constructor leaves the rest null, and the
 * three-argument one sets quantity to 1.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

class GiftRequest(val pageId: Int, val userId: String, val giftId: String?, val message: String?, val quantity: Int?,val extra:String?) {
    constructor(pageId: Int, userId: String) : this(pageId, userId, null, null,null,null)
    constructor(pageId: Int, userId: String, giftId: String) : this(pageId, userId, giftId, null, 1,null)
}
