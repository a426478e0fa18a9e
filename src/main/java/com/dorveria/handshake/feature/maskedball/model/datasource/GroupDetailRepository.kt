/*
 * Fetches the topic groups of one board from the board API as a stream that emits their item list,
 * with the request subscribed on the IO scheduler.
 */
package com.dorveria.handshake.feature.maskedball.model.datasource

import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.mentorboardv1.api.BoardApi
import com.dorveria.handshake.model5.RecommendTopic
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Topic groups (masked balls) listed on a board.
 */
object GroupDetailRepository {
    @JvmStatic
    fun fetchMaskedBallList(boardId: String): Observable<List<RecommendTopic>> {
        // A null response is mapped to a null list instead of an error, so subscribers must handle
        // a null item.
        return Mentorboardv1NetManager.getInstance().create(BoardApi::class.java)
            .getTopicGroups(boardId)
            .subscribeOn(Schedulers.io())
            .map { it?.getItems() }
    }
}
