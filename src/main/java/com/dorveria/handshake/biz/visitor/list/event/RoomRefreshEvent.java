package com.dorveria.handshake.biz.visitor.list.event;

/**
 * Asks room pages to reload. Ids name the topic or application whose room changed; an event with
 * no ids concerns every room list.
 */
public class RoomRefreshEvent {
    private final String topicId;
    private final String applicationId;

    public RoomRefreshEvent() {
        this(null, null);
    }

    public RoomRefreshEvent(String topicId, String applicationId) {
        this.topicId = topicId;
        this.applicationId = applicationId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
