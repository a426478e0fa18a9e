package com.dorveria.handshake.feature.bar.view.helper

/**
 * Pairs a pageId with a user id; holds no behavior.
 */
internal class ViewerEntry constructor(val pageId: Int, val userId: String)
