/*
 * Holds a set of string values fixed at construction and exposed only through getters, so every
 * receiver reads exactly what the sender passed in.
 */
package com.dorveria.handshake.feature.maskedball.model.event;

/**
 * A listener of the room roomId in topicId became a member with the application applicationId.
 */
public class BecomeRoomMemberEvent {
    private final String topicId;
    private final String roomId;
    private final String applicationId;
    private final String userId;
    private final String source;
    private final String greetStatus;

    /**
     * No argument is checked here; a null stays null and reaches the receiver as given.
     */
    public BecomeRoomMemberEvent(String topicId, String roomId, String applicationId, String userId,
                                 String source, String greetStatus) {
        this.topicId = topicId;
        this.roomId = roomId;
        this.applicationId = applicationId;
        this.userId = userId;
        this.source = source;
        this.greetStatus = greetStatus;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSource() {
        return source;
    }

    public String getGreetStatus() {
        return greetStatus;
    }
}
