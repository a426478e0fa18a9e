package com.dorveria.handshake.module.sensors.constant

/**
 * Where a follow list was opened from, sent as follow_source.
 */
object FollowSource {
    const val MY_FOLLOW_RELATIVE = "my_follow_relative"
}
