/*
 * Serializable holder of a moment's share data, with every field nullable and mutable. It is
 * filled by toPublishSquareMomentLite and read by obtainSaMoment, which takes momentName from
 * chatId.
 */
package com.dorveria.handshake.moment.model

import com.dorveria.handshake.feature.moment.database.realm.model.ExtraInfo
import java.io.Serializable

class PublishSquareMomentLite : Serializable {


    var momentId: String? = null

    var momentName: String? = null

    var content: String? = null

    var imageUrl: String? = null

    var duration: Long? = null

    var members: List<PublishSquareMomentMemberLite>? = null

    var topic: String? = null

    var chatId: String? = null

    var chatInfo: ExtraInfo? = null
}
