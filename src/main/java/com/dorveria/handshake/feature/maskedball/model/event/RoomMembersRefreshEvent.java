package com.dorveria.handshake.feature.maskedball.model.event;

/**
 * Asks the room page of this topic and chat to redraw its members, e.g. when who is in the voice
 * channel or who is speaking changed.
 */
public class RoomMembersRefreshEvent {
    private final String topicId;
    private final String chatId;

    public RoomMembersRefreshEvent(String topicId, String chatId) {
        this.topicId = topicId;
        this.chatId = chatId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getChatId() {
        return chatId;
    }
}
