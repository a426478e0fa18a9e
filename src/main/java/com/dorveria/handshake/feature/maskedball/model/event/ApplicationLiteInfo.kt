/*
 * Holds a required id and page number, plus optional detail and extra text.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class ApplicationLiteInfo(
    val applicationLiteId: String,
    val detail: String?,
    val pageId: Int,
    val extra: String?
)
