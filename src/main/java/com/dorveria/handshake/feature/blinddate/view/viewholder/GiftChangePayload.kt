/*
 * Holds two flags, both false by default, saying which part of a gift item changed.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

class GiftChangePayload(val giftChanged: Boolean = false,
                        val selectedChanged: Boolean = false)
