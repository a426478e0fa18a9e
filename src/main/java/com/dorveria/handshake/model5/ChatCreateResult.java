package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

/**
 * A created topic invitation (TopicInviteApi.createTopicInvitation): the chat it opened and the
 * link and title to share.
 */
public class ChatCreateResult {
    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;

    public String getChatId() {
        return chatId;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
