/*
 * Gson model holding two lists of filter choices, each entry an id and a name. Either list is null
 * when its key is absent.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import com.dorveria.handshake.api.model.AudienceGroupFilter;
import com.dorveria.handshake.api.model.TopicCategory;

import java.util.List;

/**
 * The filters offered above a topic list (FilterService.getTopicFilters): audience groups and
 * categories.
 */
public class TopicFilterOptions {
    @SerializedName("audience_group_filters")
    private List<AudienceGroupFilter> audienceGroupFilters;
    @SerializedName("categories")
    private List<TopicCategory> categories;

    public List<AudienceGroupFilter> getAudienceGroupFilters() {
        return audienceGroupFilters;
    }

    public List<TopicCategory> getCategories() {
        return categories;
    }
}
