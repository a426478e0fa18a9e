package com.dorveria.handshake.feature.maskedball.controller.helper

import com.dorveria.handshake.friends.model.FriendsActivity

/**
 * pageId is the hashId of the page the item was tapped on, stored as given; nothing here checks it.
 */
class RankedItem(val pageId: Int, val item: FriendsActivity?)
