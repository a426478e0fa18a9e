/*
 * Pairs a gift with whether it is currently selected in the list.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import com.dorveria.handshake.gift.model.Gift

class GiftItem(val gift: Gift, val selected: Boolean)
