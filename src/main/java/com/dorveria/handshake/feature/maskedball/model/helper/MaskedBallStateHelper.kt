package com.dorveria.handshake.feature.maskedball.model.helper

import com.dorveria.handshake.feature.maskedball.model.chat.StatusTextFormatter

/**
 * Status text of a party the user applied to, as shown in the user's own list.
 */
object MaskedBallStateHelper {

    fun getStatusText(status: String?): String = StatusTextFormatter.getStatusText(status)

    /** isOnline and dateStarted don't change the wording of these states. */
    fun getStatusText(status: String?, isOnline: Boolean?, dateStarted: String?): String =
        StatusTextFormatter.getStatusText(status)

    /**
     * A confirmed party whose day is over reads as ended; otherwise it tells the sign-in time
     * (ten minutes before the start).
     */
    fun getConfirmedStatus(status: String?, isOnline: Boolean?, dateStarted: String?, startTime: String?): String =
        if (TimeFormatter.isEnded(dateStarted, startTime)) {
            StatusTextFormatter.getStatusText("talking_over")
        } else {
            StatusTextFormatter.getStatusText(status, true, startTime ?: dateStarted)
        }
}
