/*
 * Topic entry whose matches treats two items as equal when both are TopicItem with the same
 * topicId; the mutable order never affects matching.
 */
package com.dorveria.handshake.feature.maskedball.model

import com.dorveria.handshake.common.json.JsonListStore.Matchable as Matchable

class TopicItem(private val topicId: String) : Matchable {
    var order: Int = 0

    override fun matches(item: Matchable?): Boolean {
        if (this === item) {
            return true
        }
        val topicItem = item as? TopicItem
        return topicItem != null && topicItem.topicId == topicId
    }
}
