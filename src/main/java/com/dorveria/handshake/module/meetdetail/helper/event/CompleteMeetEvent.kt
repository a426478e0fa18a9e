package com.dorveria.handshake.module.meetdetail.helper.event

/**
 * The user confirmed that the meet is complete.
 */
class CompleteMeetEvent(val meetId: String)
