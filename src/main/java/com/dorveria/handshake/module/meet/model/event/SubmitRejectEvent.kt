package com.dorveria.handshake.module.meet.model.event

/**
 * The mentor rejects the meet with the chosen reason.
 */
class SubmitRejectEvent(val meetId: String?, val reason: String)
