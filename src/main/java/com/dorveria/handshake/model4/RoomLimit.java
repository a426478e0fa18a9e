/*
 * Room quotas as Gson reads them: coupon counts, a ChatRoom list, whether an open topic exists
 * with its name, and two audience limits.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomLimit {
    @SerializedName("crowd_coupon_num")
    private Integer crowdCouponNum;
    @SerializedName("rooms")
    private List<ChatRoom> rooms;
    @SerializedName("send_coupon_num")
    private Integer sendCouponNum;
    @SerializedName("exist_open_topic")
    private Boolean existOpenTopic;
    /**
     * Separate from audience_num_limit; each key maps to its own field.
     */
    @SerializedName("open_topic_audience_num_limit")
    private Integer openTopicAudienceNumLimit;
    @SerializedName("audience_num_limit")
    private Integer audienceNumLimit;
    @SerializedName("open_topic_name")
    private String openTopicName;
}
