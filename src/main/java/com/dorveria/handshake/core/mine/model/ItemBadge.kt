package com.dorveria.handshake.core.mine.model

/**
 * The badge beside a personal-centre row; shown only while isVisible.
 */
class ItemBadge(
    val isVisible: Boolean,
    val isHighlighted: Boolean?,
    val text: String?,
    val icon: Int?
)
