/*
 * Fetches the recommended topics through Retrofit and Rx.
 */
package com.dorveria.handshake.feature.recommend.topic

import com.dorveria.handshake.model4.Topic
import com.dorveria.handshake.network4.RetrofitClient
import retrofit2.http.GET
import retrofit2.http.Header
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The topics recommended at the end of the follow guide.
 */
object RecommendTopicApi {
    /**
     * Creates the service on each call. The request runs on the io scheduler, and the null
     * Authorization argument makes Retrofit send no such header.
     */
    @JvmStatic
    fun fetchTopics(): Observable<List<Topic>> =
        RetrofitClient.getInstance().create(TopicService::class.java)
            .getRecommendedTopics(null)
            .subscribeOn(Schedulers.io())

    interface TopicService {
        @GET("topics/recommended")
        fun getRecommendedTopics(@Header("Authorization") authorization: String?): Observable<List<Topic>>
    }
}
