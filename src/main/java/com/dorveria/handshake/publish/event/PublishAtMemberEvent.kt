/*
 * Carries a picked UserCard with its type string, index and cancel flag.
 */
package com.dorveria.handshake.publish.event

import com.dorveria.handshake.square.model.UserCard

class PublishAtMemberEvent(val type: String, val index: Int, val cancel: Boolean, val publishAtMemberModel: UserCard)
