package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the detail page whose parent is pageId and whose date is date to reload its web view.
 */
class UpdateWebViewEvent(val pageId: Any?, val date: Any?)
