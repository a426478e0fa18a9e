/*
 * Holds a sent flag, a list of strings and a nested ChatDetailContent; the getters return the
 * parsed list and object themselves, not copies.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsInfo {
    @SerializedName("has_sent_news")
    private Boolean hasSentNews;
    @SerializedName("same_info")
    private List<String> sameInfo;
    @SerializedName("user_info")
    private ChatDetailContent userInfo;

    public Boolean getHasSentNews() { return hasSentNews; }
    public List<String> getSameInfo() { return sameInfo; }
    public ChatDetailContent getUserInfo() { return userInfo; }
}
