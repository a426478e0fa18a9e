/*
 * Gson-mapped container pairing chat date info with a list of event applications; both private
 * fields stay null unless their JSON keys are present.
 */
package com.dorveria.handshake.feature.maskedball.model

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateInfo
import com.dorveria.handshake.model4.EventApplication

class ChatDateTopicList {

    @SerializedName("chat_date_info")
    private var chatDateInfo: ChatDateInfo? = null

    @SerializedName("topic_lite_list")
    private var topicLiteList: ArrayList<EventApplication>? = null

}
