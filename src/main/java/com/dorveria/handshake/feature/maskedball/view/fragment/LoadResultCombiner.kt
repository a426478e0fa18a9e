/*
 * Completes the LoadResult from ListZipper with the topic feed, begin-soon answer, search keyword
 * and stations. It mutates and returns the same instance, so guests and cards set earlier are
 * kept, while null inputs overwrite their fields with null.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.common.model.ListResult
import com.dorveria.handshake.feature.maskedball.view.fragment.HomeMaskedBallListFragment.LoadResult
import com.dorveria.handshake.topic.feed.TopicFeedItem
import com.dorveria.handshake.model4.EventApplication
import com.dorveria.handshake.model5.RoomInfo
import rx.functions.Func5

internal object LoadResultCombiner : Func5<LoadResult, List<TopicFeedItem>?,
    ListResult<EventApplication>?, String?, List<RoomInfo>?, LoadResult> {

    override fun call(
        result: LoadResult, topics: List<TopicFeedItem>?,
        answer: ListResult<EventApplication>?,
        title: String?, stations: List<RoomInfo>?
    ): LoadResult {
        result.topics = topics
        result.answer = answer
        result.title = title
        result.stations = stations
        return result
    }
}
