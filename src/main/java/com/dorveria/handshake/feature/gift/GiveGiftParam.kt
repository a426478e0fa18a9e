/*
 * Describes one pending gift send. GiftHelper later sets message to the chosen gift ID.
 */
package com.dorveria.handshake.feature.gift

class GiveGiftParam(
    val receiverUserId: String,
    var message: String? = null,
    val topicId: String? = null,
    val amount: Int? = null,
    /**
     * 创建微信订单时的提示
     */
    val hint: String? = null
)
