/*
 * Groups three CardItem entries, keyed avatar_card, speak_card and time_card, with an overall
 * total_num, all read back through getters after Gson parses the response.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class CardStats {
    @SerializedName("avatar_card")
    private CardItem avatarCard;
    @SerializedName("speak_card")
    private CardItem speakCard;
    @SerializedName("time_card")
    private CardItem timeCard;
    /**
     * Kept as its own field; nothing here sums the three item counts into it.
     */
    @SerializedName("total_num")
    private Integer totalNum;

    public CardItem getAvatarCard() {
        return avatarCard;
    }

    public CardItem getSpeakCard() {
        return speakCard;
    }

    public CardItem getTimeCard() {
        return timeCard;
    }

    public Integer getTotalNum() {
        return totalNum;
    }
}
