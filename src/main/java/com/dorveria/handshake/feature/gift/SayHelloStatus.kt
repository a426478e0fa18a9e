package com.dorveria.handshake.feature.gift

/**
 * 打招呼状态
 */
class SayHelloStatus(val enabled: Boolean?, val sent: Boolean?)
