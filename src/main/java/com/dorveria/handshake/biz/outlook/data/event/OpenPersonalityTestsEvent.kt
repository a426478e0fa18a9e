package com.dorveria.handshake.biz.outlook.data.event

/**
 * Asks the outlook host whose hashKey matches to start the test again.
 */
class OpenPersonalityTestsEvent(val hashKey: Int)
