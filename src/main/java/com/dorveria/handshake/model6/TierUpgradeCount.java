/*
 * Per-service integer counts for question, voice, offline and weixin_meet, which MentorTierInfo
 * holds for upgrading.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class TierUpgradeCount {
    @SerializedName("question_count")
    private Integer questionCount;
    @SerializedName("voice_count")
    private Integer voiceCount;
    @SerializedName("offline_count")
    private Integer offlineCount;
    @SerializedName("weixin_meet_count")
    private Integer weixinMeetCount;
}
