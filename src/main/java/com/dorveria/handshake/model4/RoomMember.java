/*
 * Holds one room member as read from JSON: ids, role, status, avatar, nickname, a nested profile,
 * the member's questions and several flags. Every field has a getter, and all but userId also have
 * a setter, so local code can change a loaded member in place. The boolean fields are boxed, so
 * each reads null when its key is absent.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomMember {
    /**
     * Mapped from a_id. It is numeric, while userId is a String.
     */
    @SerializedName("a_id")
    private Integer aId;
    @SerializedName("is_hello")
    private Boolean isHello;
    @SerializedName("is_possible_change")
    private Boolean isPossibleChange;
    @SerializedName("role")
    private String role;
    @SerializedName("status")
    private String status;
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_nickname")
    private String userNickname;
    @SerializedName("user_profile")
    private UserSummary2 userProfile;
    /**
     * The getter and setter pass this list by reference, so editing the returned list changes the
     * member.
     */
    @SerializedName("user_questions")
    private List<String> userQuestions;
    @SerializedName("user_random_status")
    private Boolean userRandomStatus;

    public Integer getAId() {
        return aId;
    }

    public Boolean isHello() {
        return isHello;
    }

    public Boolean isPossibleChange() {
        return isPossibleChange;
    }

    public String getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    /**
     * userId has no setter, so it keeps the value Gson read.
     */
    public String getUserId() {
        return userId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public UserSummary2 getUserProfile() {
        return userProfile;
    }

    public List<String> getUserQuestions() {
        return userQuestions;
    }

    public Boolean isUserRandomStatus() {
        return userRandomStatus;
    }

    /**
     * Sets the field behind getAId(), which is mapped to a_id.
     */
    public void setAId(Integer AId) {
        aId = AId;
    }

    /**
     * The setter names here do not always match the getters, for example setIsPossibleChange and
     * isPossibleChange, but each one writes the same field its getter reads.
     */
    public void setIsPossibleChange(Boolean possibleChange) {
        isPossibleChange = possibleChange;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public void setIsHello(Boolean hello) {
        isHello = hello;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserRandomStatus(Boolean userRandomStatus) {
        this.userRandomStatus = userRandomStatus;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUserProfile(UserSummary2 userProfile) {
        this.userProfile = userProfile;
    }

    public void setUserQuestions(List<String> userQuestions) {
        this.userQuestions = userQuestions;
    }
}
