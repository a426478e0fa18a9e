package com.dorveria.handshake.feature.invitation.helper

import com.dorveria.handshake.api.model.InvitationData

/** Holds the invitation a screen shows; its code is the invitation's topic key. */
class InvitationDataHelper {

    var data: InvitationData? = null

    val code: String?
        get() = data?.topicKey
}
