package com.dorveria.handshake.feature.maskedball.view.helper

/**
 * Carries the pageId of the page it is meant for.
 */
class MemberCount(val pageId: Int)
