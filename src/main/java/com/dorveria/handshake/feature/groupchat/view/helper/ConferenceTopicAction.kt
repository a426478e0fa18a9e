/*
 * Stores a given share URL on the current conference held by ConferenceHelper, and does nothing
 * when no conference is active.
 */
package com.dorveria.handshake.feature.groupchat.view.helper

import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import rx.functions.Action1

internal object ConferenceTopicAction : Action1<String?> {
    override fun call(shareUrl: String?) {
        val currentTopic = ConferenceHelper.instance.currentConference
        if (currentTopic != null) {
            currentTopic.shareUrl = shareUrl
        }
    }
}
