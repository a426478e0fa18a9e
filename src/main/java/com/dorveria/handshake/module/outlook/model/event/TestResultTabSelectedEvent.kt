package com.dorveria.handshake.module.outlook.model.event

/**
 * The result tab of this type was selected in the result pager of the page with this objectId.
 */
class TestResultTabSelectedEvent(val objectId: Int, val type: String?)
