/*
 * Takes three strings that are not declared as properties, so instances expose none of them.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class CafeChatParams(
    cafeId: String,
    toUserId: String,
    toHXId: String
)
