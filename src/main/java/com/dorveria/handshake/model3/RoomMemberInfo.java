/*
 * A room member as listed in MembersResponse: ids, role, status, a countdown, the top-ranked users
 * and a nested UserDetail. Every field except status has a getter, and setCountdown lets callers
 * replace the countdown after decoding.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 房间成员详细信息
public class RoomMemberInfo {
    /**
     * The account id is an Integer while the other ids are Strings, matching the a_id field of
     * ChatSession.
     */
    @SerializedName("a_id")
    private Integer accountId;

    @SerializedName("countdown")
    private Integer countdown;

    @SerializedName("id")
    private String id;

    @SerializedName("role")
    private String role;

    @SerializedName("room_id")
    private String roomId;

    @SerializedName("status")
    private String status;

    /**
     * This is null, not an empty list, when top_rank_users is absent.
     */
    @SerializedName("top_rank_users")
    private List<TopRankUser> topRankUsers;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_info")
    private UserDetail userInfo;

    public Integer getAccountId() {
        return accountId;
    }

    public Integer getCountdown() {
        return countdown;
    }

    public String getId() {
        return id;
    }

    public String getRole() {
        return role;
    }

    public String getRoomId() {
        return roomId;
    }

    public List<TopRankUser> getTopRankUsers() {
        return topRankUsers;
    }

    public String getUserId() {
        return userId;
    }

    public UserDetail getUserInfo() {
        return userInfo;
    }

    public void setCountdown(Integer countdown) {
        this.countdown = countdown;
    }
}
