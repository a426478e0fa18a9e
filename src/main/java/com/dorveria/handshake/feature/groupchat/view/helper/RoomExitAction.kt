/*
 * Handles the response to the exit request. Only when OkFlag.ok is true does it post PairWithFlag
 * with the room ID on RxBus, delete calendar events for the topic at the parsed start time,
 * schedule a SayHelloHelper check with a delay of 300, and go back from the host fragment.
 */
package com.dorveria.handshake.feature.groupchat.view.helper

import com.dorveria.handshake.calendar.CalendarEventHelper
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.maskedball.view.helper.SayHelloHelper
import com.dorveria.handshake.model4.OkFlag
import rx.functions.Action1

internal class RoomExitAction(
    private val roomId: String?,
    private val hostFragment: FDFragment,
    private val startTime: String?,
    private val topic: String?,
    private val chatId: String?,
    private val index: Int?,
) : Action1<OkFlag> {
    override fun call(result: OkFlag?) {
        if (result?.ok == true) {
            RxBus.post(PairWithFlag(second = roomId))

            val context = hostFragment.context
            if (context != null) {
                // The calendar step needs a context, a non-empty topic and a start time that
                // parses; failing any of these skips only this step.
                val startDate = DateUtils.parseIsoTimeNoMillis(startTime)
                if (!topic.isNullOrEmpty() && startDate != null) {
                    CalendarEventHelper.deleteEventsByTopic(context, topic, startDate)
                }
            }

            SayHelloHelper.checkAfterDelay(300, chatId, roomId, index)
            hostFragment.goBack()
        }
    }
}
