/*
 * Handles a sign-up response: always posts an event with its group code, then shows a chat state
 * fragment only if codes are present.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag as ChatStateRequest
import com.dorveria.handshake.api.model.SignUpResponse
import rx.functions.Action1

internal object ChatStateRouter : Action1<SignUpResponse> {
    override fun call(response: SignUpResponse) {
        val groupCode = response.getGroupCode()
        EventBus.post(ChatStateRequest(null, groupCode, true))

        val chatCode = response.getChatCode()
        // shareUrl also comes from getGroupCode, so the check needs non-empty chat and group
        // codes.
        val shareUrl = response.getGroupCode()

        if (!chatCode.isNullOrEmpty() && !shareUrl.isNullOrEmpty()) {
            ChatStateFragment.newInstance(chatCode, shareUrl).sendShowEvent()
        }
    }
}
