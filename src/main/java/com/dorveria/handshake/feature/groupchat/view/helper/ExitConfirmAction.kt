/*
 * Handles the answer from the exit confirmation dialog. On true, it either closes the current
 * conference or runs GroupChatExitHelper.leaveRoom with the room details captured at construction.
 * False or null does nothing.
 */
package com.dorveria.handshake.feature.groupchat.view.helper

import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import rx.functions.Action1

internal class ExitConfirmAction(
    private val closeConference: Boolean,
    private val hostFragment: FDFragment,
    private val roomId: String?,
    private val chatId: String?,
    private val index: Int?,
    private val topic: String?,
    private val startTime: String?,
) : Action1<Boolean> {
    override fun call(confirmed: Boolean?) {
        if (confirmed == true) {
            // The flag is fixed for each dialog, so a single confirmation never does both.
            if (closeConference) {
                ConferenceHelper.instance.close(true, true)
            } else {
                GroupChatExitHelper.leaveRoom(hostFragment, roomId, chatId, index, topic, startTime)
            }
        }
    }
}
