package com.dorveria.handshake.module.outlook.helper.event

/**
 * The outlook test was reloaded or restarted; carries no data.
 */
class OutlookResetEvent
