/*
 * Posts a MentorRequestBody on RxBus for each value the API stream emits, ignoring the value
 * itself.
 */
package com.dorveria.handshake.module.mentor.view.helper

import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.mentor.model.MentorRequestBody
import com.dorveria.handshake.mentor.model.MentorStatus
import rx.functions.Action1

/**
 * 通过 RxBus 发送结果事件
 */
internal class StarMentorEventPoster(private val status: MentorStatus) : Action1<Any> {

    override fun call(o: Any?) {
        // Sends the inverted flag, e.g. isEnabled true posts false, and an empty string when name
        // is null.
        RxBus.post(MentorRequestBody(status.name.orEmpty(),
                !status.isEnabled))
    }
}
