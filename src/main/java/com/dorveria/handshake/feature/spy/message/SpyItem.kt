/*
 * Pairs a member with its mutable display position in the list.
 */
package com.dorveria.handshake.feature.spy.message

import com.dorveria.handshake.feature.spy.model.SpyUser

class SpyItem (
    var position:Int,
    val spyUser: SpyUser,
)
