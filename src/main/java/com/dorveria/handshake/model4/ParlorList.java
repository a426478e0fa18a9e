/*
 * Parsed listing that splits results into four arrays: parlors, signing topics, talking topics and
 * template topics. All four are typed as SearchResult, whose parlor, topic and topic_group fields
 * hold each entry's details.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParlorList {
    /**
     * Each list is null when its key is absent, so check before iterating.
     */
    @SerializedName("parlors")
    private List<SearchResult> parlors;
    @SerializedName("signing_topics")
    private List<SearchResult> signingTopics;
    @SerializedName("talking_topics")
    private List<SearchResult> talkingTopics;
    @SerializedName("template_topics")
    private List<SearchResult> templateTopics;

    public List<SearchResult> getParlors() {
        return parlors;
    }

    public List<SearchResult> getSigningTopics() {
        return signingTopics;
    }

    public List<SearchResult> getTalkingTopics() {
        return talkingTopics;
    }

    public List<SearchResult> getTemplateTopics() {
        return templateTopics;
    }
}
