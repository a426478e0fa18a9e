package com.dorveria.handshake.feature.maskedball.controller.helper

import com.dorveria.handshake.friends.model.FriendsActivity

/**
 * Rank is stored as given; nothing here checks it against the order of other items.
 */
class RankedItem(val rank: Int, val item: FriendsActivity?)
