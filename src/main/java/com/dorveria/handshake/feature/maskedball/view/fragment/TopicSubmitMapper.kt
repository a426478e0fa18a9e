package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.api.model.SignUpRequest
import com.dorveria.handshake.api.model.SignUpResponse
import com.dorveria.handshake.api.service.MaskedBallApi
import com.dorveria.handshake.location.LocationHelper as RxHelper
import com.dorveria.handshake.common.model.Pair as ListWithTag
import com.dorveria.handshake.auth.model.LoginCredentials as TopicFormData
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Desc: 自选话题报名-服务端请求 mapper
 */
internal class TopicSubmitMapper(
    private val request: SignUpRequest
) : Func1<TopicFormData?, Observable<SignUpResponse>> {
    /**
     * Fails the stream with an error when the IM account's username or password is null or empty,
     * and sends no sign-up request.
     */
    override fun call(formData: TopicFormData?): Observable<SignUpResponse> {
        val topicTitle = formData?.username
        val description = formData?.password
        if (topicTitle.isNullOrEmpty() || description.isNullOrEmpty()) {
            return Observable.error(Exception("报名失败！"))
        }
        val submitTagsMapper = Func1<ListWithTag<String?, String?>, Observable<SignUpResponse>> { topicFormData ->
            val api = ApiManager.getInstance().create(
                MaskedBallApi::class.java
            )
            // Writes into the SignUpRequest passed to the constructor, so the same instance
            // carries the topic id, the topics and the latitude and longitude.
            request.setFirstParam(topicFormData.first)
            request.setSecondParam(topicFormData.second)
            api.signUp(null, null, request)
                .subscribeOn(Schedulers.io())
        }
        return RxHelper.zipSignUpParams()
            .flatMap(submitTagsMapper)
    }
}
