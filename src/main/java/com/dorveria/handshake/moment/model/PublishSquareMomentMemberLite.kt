/*
 * Serializable, mutable, all-nullable copy of one speaker's id, avatar, nickname and speaking
 * time.
 */
package com.dorveria.handshake.moment.model

import java.io.Serializable

class PublishSquareMomentMemberLite : Serializable {

    var userId: String? = null

    var avatar: String? = null

    var nickname: String? = null

    /**
     * Whole seconds, truncated, taken from SpeechMember.speakingSeconds.
     */
    var speakingSeconds: Int? = null
}
