/*
 * Gson-mapped body with a nested topic_code object; topicCodeValue returns its code, or null when
 * topicCode is absent.
 */
package com.dorveria.handshake.invitation.topic

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model5.FlashTalkStatus

class TopicCodeBody {
    @SerializedName("topic_code")
    var topicCode: FlashTalkStatus? = null

    val topicCodeValue: String?
        get() = this.topicCode?.code
}
