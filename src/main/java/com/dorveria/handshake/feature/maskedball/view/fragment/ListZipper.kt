/*
 * Wraps the guests and cards results in a new LoadResult, leaving every other field at its null
 * default for LoadResultCombiner to fill.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.feature.maskedball.view.fragment.HomeMaskedBallListFragment.LoadResult
import com.dorveria.handshake.model4.RoomSessionInfo
import com.dorveria.handshake.model5.TopicLabel
import rx.functions.Func2

internal object ListZipper : Func2<List<RoomSessionInfo>?, List<TopicLabel>?, LoadResult> {

    override fun call(guests: List<RoomSessionInfo>?, cards: List<TopicLabel>?): LoadResult {
        return LoadResult(guests = guests, cards = cards )
    }
}
