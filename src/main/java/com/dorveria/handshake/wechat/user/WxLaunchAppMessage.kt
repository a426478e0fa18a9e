/*
 * Gson target for the launch payload. Every field is nullable and stays null when the JSON leaves
 * it out, so consumers check each one before use. The companion object is empty.
 */
package com.dorveria.handshake.wechat.user

import com.google.gson.annotations.SerializedName

class WxLaunchAppMessage {
    @SerializedName("jump_type")
    var jumpType: String? = null

    @SerializedName("uid")
    var uid: String? = null

    @SerializedName("code")
    var code: String? = null

    @SerializedName("topic_id")
    var topicId: String? = null

    @SerializedName("application_id")
    var applicationId: String? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("room_id")
    var roomId: String? = null

    @SerializedName("friend_id")
    var friendId: String? = null

    @SerializedName("scene")
    var scene: String? = null

    companion object
}
