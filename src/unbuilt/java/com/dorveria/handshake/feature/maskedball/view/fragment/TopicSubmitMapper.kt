package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.api.model.SignUpRequest
import com.dorveria.handshake.api.model.SignUpResponse
import com.dorveria.handshake.api.service.MaskedBallApi
import com.dorveria.handshake.app.rx.helper.RxHelper
import com.dorveria.handshake.common.util.ListWithTag
import com.dorveria.handshake.core.model.TopicFormData
import m.e_2
import m.n.m_2

/**
 * Desc: 自选话题报名-服务端请求 mapper
 */
internal class TopicSubmitMapper(
    private val request: SignUpRequest
) : m_2<TopicFormData?, e_2<SignUpResponse?>> {
    /**
     * Fails the stream with an error when the form's title or description is null or empty, and
     * sends no sign-up request.
     */
    override fun call(f: TopicFormData?): e_2<SignUpResponse?> {
        val topicTitle = f?.title()
        val description = f?.description()
        if (topicTitle.isNullOrEmpty() || description.isNullOrEmpty()) {
            return e_2.a(Exception("报名失败！"))
        }
        val submitTagsMapper = m_2<ListWithTag, e_2<SignUpResponse>> { topicFormData ->
            val api = ApiManager.getInstance().create(
                MaskedBallApi::class.java
            )
            // Writes into the SignUpRequest passed to the constructor, so the same instance
            // carries the topic id, the topics and these two params.
            request.setFirstParam(topicFormData.first() as String?)
            request.setSecondParam(topicFormData.second() as String?)
            api.signUp(null, null, request)
                .b(m.r.a.d())
        }
        return RxHelper.zipSignUpParams()
            .c(submitTagsMapper)
    }
}
