/*
 * Stateless subscriber that forwards each filtered MentorStatus from the RxBus subscription to
 * MentorObserverHelper.handleStarMentorEvent.
 */
package com.dorveria.handshake.module.mentor.view.helper

import com.dorveria.handshake.mentor.model.MentorStatus
import rx.functions.Action1

/**
 * 关注事件订阅
 */
internal object MentorEventSubscriber : Action1<MentorStatus> {

    override fun call(starMentorEvent: MentorStatus) {
        MentorObserverHelper.handleStarMentorEvent(starMentorEvent)
    }
}
