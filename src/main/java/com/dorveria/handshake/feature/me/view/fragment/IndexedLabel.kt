package com.dorveria.handshake.feature.me.view.fragment

/**
 * Pairs a label, which may be null, with the pageId it is meant for.
 */
class IndexedLabel(
    val pageId: Int,
    val label: String?
)
