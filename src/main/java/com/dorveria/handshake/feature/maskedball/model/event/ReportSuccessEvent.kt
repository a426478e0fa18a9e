package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A report was sent.
 */
class ReportSuccessEvent
