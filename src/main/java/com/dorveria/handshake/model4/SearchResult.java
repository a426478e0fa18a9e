/*
 * One search hit that may hold a Parlor, a TopicSummary2 topic or a TopicTemplate group, along
 * with type and search_type strings.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class SearchResult {
    @SerializedName("parlor")
    private Parlor parlor;
    @SerializedName("search_type")
    private String searchType;
    @SerializedName("topic")
    private TopicSummary2 topic;
    @SerializedName("topic_group")
    private TopicTemplate topicGroup;
    @SerializedName("type")
    private String type;

    public Parlor getParlor() {
        return parlor;
    }

    public String getSearchType() {
        return searchType;
    }

    public TopicSummary2 getTopic() {
        return topic;
    }

    public TopicTemplate getTopicGroup() {
        return topicGroup;
    }

    /**
     * search_type is the only field that can be overwritten after parsing; the type key has no
     * accessor.
     */
    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }
}
