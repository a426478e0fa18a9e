package com.dorveria.handshake.module.outlook.model.event

/**
 * A result page was selected in a personality result list: the list's objectId and the code of
 * the selected result type.
 */
class TestResultTabSelectedEvent(val objectId: Int, val type: String?)
