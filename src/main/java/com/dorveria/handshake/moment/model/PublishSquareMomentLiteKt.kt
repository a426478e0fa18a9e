/*
 * Copies a MomentDetail into a PublishSquareMomentLite, converting each member with
 * toPublishSquareMomentMemberLite. Fields map across names as written: roomId to topic, topicId to
 * content, topicName to imageUrl and description to momentName. A null memberList leaves members
 * null.
 */
package com.dorveria.handshake.moment.model

import com.dorveria.handshake.moment.model.Moment as MomentDetail

fun MomentDetail.toPublishSquareMomentLite(chatId: String?): PublishSquareMomentLite {
    val members = this.memberList?.map { it.toPublishSquareMomentMemberLite() }
    return PublishSquareMomentLite().apply {
        momentId = this@toPublishSquareMomentLite.id
        topic = this@toPublishSquareMomentLite.roomId
        this.chatId = chatId
        content = this@toPublishSquareMomentLite.topicId
        this.members = members
        imageUrl = this@toPublishSquareMomentLite.topicName
        momentName = this@toPublishSquareMomentLite.description
        duration = this@toPublishSquareMomentLite.durationMillis
        chatInfo = this@toPublishSquareMomentLite.realm
    }
}
