/*
 * Works out, once per subscription, whether the friend topic feature has been viewed and whether
 * it has new content. friendTopicStatus wraps FriendTopicSource, which reads the last view time
 * from PrefsStore. The source either answers at once or asks the friends topic API and passes the
 * result to OnTopicsLoaded or OnTopicsError. Every path emits one FeatureViewStatus and then
 * completes, and errors that reach the chain are replaced by the default status: viewed, not
 * updated.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.maskedball.model.FeatureViewStatus
import com.dorveria.handshake.friends.RetrofitManager
import com.dorveria.handshake.friends.api.FriendsTopicApi
import com.dorveria.handshake.friends.model.FriendsTopic
import rx.Observable
import rx.Subscriber
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Computes the view status of the friend topic feature.
 * Checks cached view time and fetches topics from server when stale.
 */
object FriendTopicStatus {

    fun emptyStatus(): FeatureViewStatus {
        return newDefaultStatus()
    }

    private fun newDefaultStatus(): FeatureViewStatus {
        return FeatureViewStatus(hasViewedThisFeature = true, updated = false)
    }

    /**
     * The source is subscribed on the io scheduler, so the prefs read runs off the caller's
     * thread.
     */
    fun friendTopicStatus(): Observable<FeatureViewStatus> {
        return Observable.unsafeCreate(FriendTopicSource)
            .onErrorReturn(DefaultStatusOnError)
            .subscribeOn(Schedulers.io())
    }

    /**
     * [Observable.OnSubscribe] that checks local prefs for last view time,
     * then fetches topics from server if needed.
     */
    private object FriendTopicSource : Observable.OnSubscribe<FeatureViewStatus> {
        override fun call(subscriber: Subscriber<in FeatureViewStatus>) {
            val lastViewTime = PrefsStore.instance.getLong("last_view_friend_topic_time", -1L)
            val now = System.currentTimeMillis()

            // The -1 sentinel must be tested first; treated as a time, it would make now minus
            // lastViewTime huge and trigger a fetch.
            if (lastViewTime == -1L) {
                // Never viewed before
                subscriber.onNext(FeatureViewStatus(hasViewedThisFeature = false))
                subscriber.onCompleted()
            } else if (now - lastViewTime < 43200000) {
                // Viewed within 12 hours — just mark as showed
                subscriber.onNext(FeatureViewStatus(hasViewedThisFeature = true, updated = false))
                subscriber.onCompleted()
            } else {
                // Fetch topics from server
                RetrofitManager.getInstance()
                    .create(FriendsTopicApi::class.java)
                    .getFriendsTopics(null, 1, 1)
                    .subscribe(
                        OnTopicsLoaded(subscriber),
                        OnTopicsError(subscriber),
                    )
            }
        }

        private class OnTopicsLoaded(
            private val subscriber: Subscriber<in FeatureViewStatus>,
        ) : Action1<List<FriendsTopic>?> {
            override fun call(list: List<FriendsTopic>?) {
                // A null or empty list gives updated = false, and a single returned topic makes it
                // true.
                val isEmpty = list == null || list.isEmpty()
                subscriber.onNext(FeatureViewStatus(hasViewedThisFeature = true, updated = !isEmpty))
                subscriber.onCompleted()
            }
        }

        private class OnTopicsError(
            private val subscriber: Subscriber<in FeatureViewStatus>,
        ) : Action1<Throwable> {
            override fun call(e: Throwable) {
                // A failed fetch still emits a normal value, so subscribers see viewed with
                // nothing updated rather than an error.
                subscriber.onNext(emptyStatus())
                subscriber.onCompleted()
            }
        }
    }

    private object DefaultStatusOnError : Func1<Throwable, FeatureViewStatus> {
        override fun call(e: Throwable): FeatureViewStatus {
            return emptyStatus()
        }
    }
}
