/*
 * Holds a topic list with its filter labels and tracks the selected category and period. Each
 * selection is a committed id, and one pending choice is shared between the two. selectPending
 * stores at most one pending value, tagged category or period. The selected-id getters and
 * getSelectedTitle prefer that pending value, while getCategoryName and getPeriodName read only
 * committed ids. commitPending copies the pending value into its committed field and clears it,
 * which lets selectPending accept a new choice.
 */
package com.dorveria.handshake.topic.filter

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model4.DurationLabels
import com.dorveria.handshake.topic.feed.TopicFeedItem

class TopicFilter {

    @SerializedName("is_retrieve_successful")
    var retrieveSuccessful: Boolean? = null

    @SerializedName("topic_list")
    var topicList: List<TopicFeedItem>? = null

    @SerializedName("topic_filters")
    var topicFilters: DurationLabels? = null

    @SerializedName("selected_category_id")
    private var selectedCategoryId: String? = null

    @SerializedName("selected_period_id")
    private var selectedPeriodId: String? = null

    private var pendingValue: String? = null

    private var pendingType: String? = null

    fun getSelectedCategoryId(): String? {
        return if ("category" == pendingType) pendingValue else selectedCategoryId
    }

    /**
     * This does not clear a pending category, so a pending value still shadows the id set here.
     */
    fun setSelectedCategoryId(selectedCategoryId: String?) {
        this.selectedCategoryId = selectedCategoryId
    }

    fun getSelectedPeriodValue(): String? {
        return if ("period" == pendingType) pendingValue else selectedPeriodId
    }

    fun getSelectedTitle(): String {
        var categoryName: String? = null
        val catId = getSelectedCategoryId()
        if (!catId.isNullOrEmpty()) {
            // When several labels share the id, the last match wins; the duration loop below
            // behaves the same way.
            for (label in topicFilters?.labels ?: emptyList()) {
                if (label.id == catId) categoryName = label.name
            }
        }
        var periodName: String? = null
        val pdId = getSelectedPeriodValue()
        if (!pdId.isNullOrEmpty()) {
            for (duration in topicFilters?.durations ?: emptyList()) {
                if (duration.id == pdId) periodName = duration.name
            }
        }
        // Both names join with a middle dot, so Tech and Week give Tech・Week. With neither name
        // found, a fixed fallback title is returned.
        return if (!categoryName.isNullOrEmpty() && !periodName.isNullOrEmpty()) {
            "%s・%s".format(categoryName, periodName)
        } else if (!categoryName.isNullOrEmpty()) {
            categoryName
        } else if (!periodName.isNullOrEmpty()) {
            periodName
        } else {
            "聊天局"
        }
    }

    fun getCategoryName(): String? {
        for (label in topicFilters?.labels ?: return null) {
            if (label.id == selectedCategoryId) return label.name
        }
        return null
    }

    fun getPeriodName(): String? {
        for (duration in topicFilters?.durations ?: return null) {
            if (duration.id == selectedPeriodId) return duration.name
        }
        return null
    }

    fun commitPending() {
        when (pendingType) {
            "period" -> selectedPeriodId = pendingValue
            "category" -> selectedCategoryId = pendingValue
        }
        pendingValue = null
        pendingType = null
    }

    fun selectPending(value: String?, hasCategory: Boolean): Boolean {
        var applied = false
        // A second selection before commitPending is refused and returns false. A null value is
        // still stored as pending, and committing it clears that committed id.
        if (pendingType.isNullOrEmpty()) {
            pendingValue = value
            pendingType = if (hasCategory) "category" else "period"
            applied = true
        }
        return applied
    }

    companion object
}
