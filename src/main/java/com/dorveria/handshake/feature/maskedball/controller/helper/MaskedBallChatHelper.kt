package com.dorveria.handshake.feature.maskedball.controller.helper

import com.dorveria.handshake.common.view.fragment.FDFragment

/**
 * Opens the party chat of an application picked from a list; the page that opens follows the
 * application's current status, as MaskedBallHelper decides.
 */
object MaskedBallChatHelper {

    fun openChat(fragment: FDFragment, applicationId: String?, chatId: String?, from: String?) {
        if (applicationId.isNullOrEmpty()) return
        MaskedBallHelper.loadApplication(fragment, applicationId, null, from)
    }

    fun startChat(fragment: FDFragment, applicationId: String?, conferenceId: String?, from: String?) {
        openChat(fragment, applicationId, conferenceId, from)
    }
}
