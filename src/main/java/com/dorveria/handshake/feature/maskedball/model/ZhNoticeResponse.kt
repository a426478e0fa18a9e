/*
 * Result wrapper whose no-argument form means failure with no notice.
 */
package com.dorveria.handshake.feature.maskedball.model

data class ZhNoticeResponse(val isSuccessful: Boolean = false, val zhNotice: ZhNotice? = null)
