package com.dorveria.handshake.feature.blinddate.model.helper

class GiftRequest(val type: Int, val userId: String, val giftId: String?, val message: String?, val quantity: Int?,val extra:String?) {
    constructor(type: Int, userId: String) : this(type, userId, null, null,null,null)
    /**
     * Passing a giftId sets quantity to 1, while the two-argument form leaves it null.
     */
    constructor(type: Int, userId: String, giftId: String) : this(type, userId, giftId, null, 1,null)
}
