package com.dorveria.handshake.feature.maskedball.view.helper

/**
 * Member count
 */
class MemberCount(val count: Int)
