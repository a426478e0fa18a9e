/*
 * Request body that names a card by code and type together with its room and topic ids. It has
 * setters only, so it is built in code and serialised.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class CardRequest {
    @SerializedName("card_code")
    private String cardCode;
    @SerializedName("card_type")
    private String cardType;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("topic_id")
    private String topicId;

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
