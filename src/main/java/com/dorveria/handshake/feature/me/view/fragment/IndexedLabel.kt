package com.dorveria.handshake.feature.me.view.fragment

/**
 * Pairs a label, which may be null, with its index.
 */
class IndexedLabel(
    val index: Int,
    val label: String?
)
