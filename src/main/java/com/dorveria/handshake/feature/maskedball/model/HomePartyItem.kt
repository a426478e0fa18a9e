package com.dorveria.handshake.feature.maskedball.model

/**
 * One party entrance on the home page: its kind, texts, local drawable and colour resources, and
 * whether its label shows and it was read.
 */
class HomePartyItem(
    val type: String?,
    val title: String?,
    val actionText: String?,
    val desc: String?,
    val iconResId: Int,
    val imageResId: Int,
    val descColorResId: Int,
    val showLabel: Boolean,
    val isRead: Boolean
)
