/*
 * Card pairing a card code with a room, a single topic and a list of topics; the list alone lacks
 * a getter, so topics cannot be read through this class.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicCard {
    @SerializedName("card_code")
    private String cardCode;
    @SerializedName("room")
    private RoomTopic room;
    @SerializedName("topic")
    private TopicDetail topic;
    @SerializedName("topics")
    private List<TopicDetail> topics;

    public String getCardCode() { return cardCode; }
    public RoomTopic getRoom() { return room; }
    public TopicDetail getTopic() { return topic; }
}
