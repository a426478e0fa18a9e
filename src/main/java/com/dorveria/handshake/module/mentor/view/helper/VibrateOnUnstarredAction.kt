/*
 * Side-effect step run for each emitted API result: vibrates the host for 36 ms only when the
 * event's isEnabled is false.
 */
package com.dorveria.handshake.module.mentor.view.helper

import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.mentor.model.MentorStatus
import rx.functions.Action1

/**
 * 事件状态未启用时振动
 */
internal class VibrateOnUnstarredAction(private val activity: GKActivity,
                                        private val status: MentorStatus) : Action1<Any> {

    override fun call(o: Any?) {
        if (!status.isEnabled) {
            VibratorHelper.vibrate(activity, 36)
        }
    }
}
