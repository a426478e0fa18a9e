/*
 * Copies a SpeechMember's fields into a PublishSquareMomentMemberLite. speakingSeconds is read
 * once, as of the member's last flush, and is not updated afterwards.
 */
package com.dorveria.handshake.moment.model

fun SpeechMember.toPublishSquareMomentMemberLite(): PublishSquareMomentMemberLite {
    return PublishSquareMomentMemberLite().apply {
        userId = this@toPublishSquareMomentMemberLite.userId
        avatar = this@toPublishSquareMomentMemberLite.avatar
        nickname = this@toPublishSquareMomentMemberLite.nickname
        speakingSeconds = this@toPublishSquareMomentMemberLite.speakingSeconds
    }
}
