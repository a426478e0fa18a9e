package com.dorveria.handshake.biz.outlook.data.event

/**
 * Asks the outlook host page with this key to start the personality tests again.
 */
class OpenPersonalityTestsEvent(val hashKey: Int)
