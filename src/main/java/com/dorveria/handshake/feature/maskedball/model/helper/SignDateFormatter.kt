package com.dorveria.handshake.feature.maskedball.model.helper

import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter

/**
 * The HTML tip that tells when sign-in opens; while notifications are off it also asks for them.
 */
object SignDateFormatter {

    fun formatTips(signDate: String, notificationEnabled: Boolean): String {
        // An unparsable date is shown as given.
        val date = ChatDateFormatter.formatNotificationDate(signDate) ?: signDate
        return ContextHolder.getApplicationContext().getString(
                if (notificationEnabled) R.string.sign_date_tips else R.string.sign_date_tips_notification_off, date)
    }
}
