package com.dorveria.handshake.groupchat.model;

/**
 * Asks to leave a group chat room. A tourist's leave names topic, room and chat, and whether an
 * empty chat page is opened and the newbie speak card is received afterwards; a page leaving its
 * room names only its application id.
 */
public class LeaveRoomEvent {
    private final String topicId;
    private final String roomId;
    private final String chatId;
    private final boolean openEmptyChat;
    private final boolean receiveNewbieCard;
    private final String applicationId;

    public LeaveRoomEvent(String applicationId) {
        this(null, null, null, false, false, applicationId);
    }

    public LeaveRoomEvent(String topicId, String roomId, String chatId) {
        this(topicId, roomId, chatId, false, false, null);
    }

    public LeaveRoomEvent(String topicId, String roomId, String chatId, boolean openEmptyChat) {
        this(topicId, roomId, chatId, openEmptyChat, false, null);
    }

    public LeaveRoomEvent(String topicId, String roomId, String chatId, boolean openEmptyChat,
                          boolean receiveNewbieCard) {
        this(topicId, roomId, chatId, openEmptyChat, receiveNewbieCard, null);
    }

    private LeaveRoomEvent(String topicId, String roomId, String chatId, boolean openEmptyChat,
                           boolean receiveNewbieCard, String applicationId) {
        this.topicId = topicId;
        this.roomId = roomId;
        this.chatId = chatId;
        this.openEmptyChat = openEmptyChat;
        this.receiveNewbieCard = receiveNewbieCard;
        this.applicationId = applicationId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getChatId() {
        return chatId;
    }

    public boolean getOpenEmptyChat() {
        return openEmptyChat;
    }

    public boolean getReceiveNewbieCard() {
        return receiveNewbieCard;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
