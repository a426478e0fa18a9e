package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.network.api2.TopicApi
import com.dorveria.handshake.model5.ApplyDetail
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Loads the current user's info and the latest guide topic.
 */
object FlashTalkRepository {

    /**
     * Load the current user's detail info.
     * Emits null if not logged in.
     */
    fun currentUserInfo(): Observable<UserDetail?> {
        // When logged out, null is emitted with no account request.
        return if (UserSession.isLoggedIn()) {
            // The account request runs on the io scheduler.
            com.dorveria.handshake.mentorflashtalkv2.RetrofitClient.getInstance()
                .create(com.dorveria.handshake.api2.AccountApi::class.java)
                .getAccount(null)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.just(null)
        }
    }

    /**
     * Fetch the latest topic; if it has no apply data, pair it with the current user's info,
     * otherwise pair it with null.
     */
    fun topicWithUserInfo(): Observable<Pair<ApplyDetail?, UserDetail?>> {
        // The user info request is chained after the topic fetch and only runs when FetchTopicPair
        // needs it.
        return latestTopic()
            .flatMap<Pair<ApplyDetail?, UserDetail?>> { topic: ApplyDetail? -> FetchTopicPair.call(topic) }
    }

    /**
     * Fetch the first topic from guide topics list.
     */
    fun latestTopic(): Observable<ApplyDetail?> {
        // Requests the guide topics without filters.
        return com.dorveria.handshake.mentorflashtalkv3.RetrofitClient.getInstance()
            .createService(TopicApi::class.java)
            .getGuideTopics(null, null, null)
            .subscribeOn(Schedulers.io())
            .map<ApplyDetail?> { it?.firstOrNull() }
    }

    /**
     * A topic whose apply id is non-empty is paired with null. A null topic or one without apply
     * data triggers a user info fetch.
     */
    private object FetchTopicPair : Func1<ApplyDetail?, Observable<Pair<ApplyDetail?, UserDetail?>>> {
        override fun call(topic: ApplyDetail?): Observable<Pair<ApplyDetail?, UserDetail?>> {
            // Topics that already carry apply data need no user info
            val isApplied = !topic?.apply?.id.isNullOrEmpty()
            return if (isApplied) {
                Observable.just(Pair(topic, null))
            } else {
                // The user half of the pair is null when logged out.
                currentUserInfo().map(PairWithTopic(topic))
            }
        }

        private class PairWithTopic(
            private val topic: ApplyDetail?,
        ) : Func1<UserDetail?, Pair<ApplyDetail?, UserDetail?>> {
            override fun call(userInfo: UserDetail?): Pair<ApplyDetail?, UserDetail?> {
                return Pair(topic, userInfo)
            }
        }
    }
}
