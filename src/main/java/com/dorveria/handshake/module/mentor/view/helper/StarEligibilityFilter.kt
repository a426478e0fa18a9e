/*
 * RxJava filter that lets a MentorStatus through only when its name is non-empty and the user is
 * logged in.
 */
package com.dorveria.handshake.module.mentor.view.helper

import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.mentor.model.MentorStatus
import rx.functions.Func1

/**
 * 关注资格过滤
 */
internal object StarEligibilityFilter : Func1<MentorStatus, Boolean> {

    override fun call(starMentorEvent: MentorStatus): Boolean {
        return isEligibleStarEvent(starMentorEvent)
    }

    /**
     * The name check runs first, so requireLogin, tagged with MentorObserverHelper.TAG, is called
     * only for named events.
     */
    private fun isEligibleStarEvent(starMentorEvent: MentorStatus): Boolean {
        return !starMentorEvent.name.isNullOrEmpty()
                && UserSession.requireLogin(MentorObserverHelper.TAG)
    }
}
