package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The "open notifications" reminder row of the list hashId was closed.
 */
class CloseOpenNotificationReminderEvent(val hashId: Int)
