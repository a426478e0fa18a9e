package com.dorveria.handshake.core.mine.model

/**
 * One row of the personal-centre list: the type code its click reports, its icon, title and badge.
 */
class ItemInfo(
    val type: Int?,
    val icon: Int?,
    val title: String?,
    val badge: ItemBadge? = null
)
