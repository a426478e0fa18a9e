/*
 * Gates a sign-up call on an account: a present username and password let each pair from
 * loadSignUpInfo fill the shared request and flat-map into the API call, while anything else
 * yields an error Observable.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.location.LocationHelper as RxHelper
import com.dorveria.handshake.auth.model.LoginCredentials as TopicFormData
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api.service.MaskedBallApi as SignUpApi
import com.dorveria.handshake.api.model.SignUpRequest
import com.dorveria.handshake.api.model.SignUpResponse
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Turns the IM account into a sign-up call. The account must have a non-empty username and
 * password, but the values sent are the coordinates from RxHelper.loadSignUpInfo.
 */
internal class SignUpMapper(private val request: SignUpRequest) : Func1<TopicFormData?, Observable<SignUpResponse>> {
    override fun call(topicFormData: TopicFormData?): Observable<SignUpResponse> {
        val name = topicFormData?.username

        if (!name.isNullOrEmpty()) {
            val email= topicFormData?.password

            if (!email.isNullOrEmpty()) {
                return RxHelper.loadSignUpInfo().flatMap { zipData2 ->
                    val signUpApi = Mentorflashtalkv2NetManager.getInstance().create(SignUpApi::class.java)
                    // The request instance given to the constructor is reused for every emission
                    // and every call, not copied.
                    request.setName(zipData2.first)
                    request.setContact(zipData2.second)
                    // Runs the network request on the io scheduler, off the caller's thread.
                    signUpApi.signUp(null, null, request)
                            .subscribeOn(Schedulers.io())
                }
            }
        }

        // Reached on a null account or a null or empty username or password; the error is emitted,
        // not thrown.
        return Observable.error(Exception("报名失败！"))
    }
}
