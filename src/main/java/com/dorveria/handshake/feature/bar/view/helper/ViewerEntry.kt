package com.dorveria.handshake.feature.bar.view.helper

/**
 * Pairs a position with a user id; holds no behavior.
 */
internal class ViewerEntry constructor(val position: Int, val userId: String)
