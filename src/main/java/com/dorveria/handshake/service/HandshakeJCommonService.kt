package com.dorveria.handshake.service

import cn.jpush.android.service.JCommonService

/**
 * HandshakeJCommonService
 *
 */
class HandshakeJCommonService : JCommonService()
